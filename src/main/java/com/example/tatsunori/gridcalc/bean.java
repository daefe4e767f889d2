/*
 * Holds the widgets of a three-column, five-row calculator grid together with a 15-slot string
 * array that stores each cell's contents. Cell names "A1" to "C5" map to array indices column by
 * column: A1–A5 are 0–4, B1–B5 are 5–9 and C1–C5 are 10–14. setForm, getForm, getFormkakko,
 * returnCellName and getNextCell all use that mapping, and returnTextview maps the same names to
 * the matching grid TextView. setFormat rewrites the number separators in editText when switching
 * between four formats. No widget field is assigned in this class, so every widget must be set
 * before clrbackgroud, clralltext or setFormat is called, or those calls throw
 * NullPointerException.
 */
package com.example.tatsunori.gridcalc;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class bean {
    /**
     * Keypad and toolbar widgets; none is used by the methods below, and each stays null until the
     * code that owns the layout assigns it.
     */
    Button btn00;
    Button btn0;
    Button btn1;
    Button btn2;
    Button btn3;
    Button btn4;
    Button btn5;
    Button btn6;
    Button btn7;
    Button btn8;
    Button btn9;
    Button btnplus;
    Button btnhyhun;
    Button btncross;
    Button btnwaru;
    Button btnper;
    Button btncomma;
    Button btnecol;
    Button btnlkakko;
    Button btnrkakko;
    Button btnlhutogo;
    Button btnrhutogo;
    Button btnallclr;
    ImageButton btnsetting;
    ImageButton btnbk;
    /**
     * setFormat reads and rewrites only editText; editLinear is not touched here.
     */
    EditText editText;
    LinearLayout editLinear;

    /**
     * The fifteen textView{A,B,C}{1..5} fields are the grid cells used by clrbackgroud, clralltext
     * and returnTextview; textView1–5, textView00 and textViewA, B and C are declared but are not
     * reached by any method here.
     */
    TextView textViewA1;
    TextView textView1;
    TextView textView2;
    TextView textView3;
    TextView textView4;
    TextView textView5;
    TextView textView00;
    TextView textViewA;
    TextView textViewB1;
    TextView textViewB;
    TextView textViewC1;
    TextView textViewC;
    TextView textViewA2;
    TextView textViewA3;
    TextView textViewA4;
    TextView textViewA5;
    TextView textViewB2;
    TextView textViewB3;
    TextView textViewB4;
    TextView textViewB5;
    TextView textViewC2;
    TextView textViewC3;
    TextView textViewC4;
    TextView textViewC5;
    /**
     * Cell contents, indexed column-major (for example "B3" maps to 5 + 2 = 7); the length 15 must
     * match every switch and the loop in clrForm.
     */
    String[] cell = new String[15];

    /**
     * Clearing in the constructor makes every slot start as "" instead of null, so getFormkakko
     * yields "(0)" for an untouched cell.
     */
    public bean() {
        clrForm();
    }

    /**
     * Stores str under the cell's index; a name outside A1–C5 matches no case and is silently
     * ignored.
     */
    void setForm(String name,String str){
        switch(name){
            case "A1":cell[0]=str;break;
            case "A2":cell[1]=str;break;
            case "A3":cell[2]=str;break;
            case "A4":cell[3]=str;break;
            case "A5":cell[4]=str;break;
            case "B1":cell[5]=str;break;
            case "B2":cell[6]=str;break;
            case "B3":cell[7]=str;break;
            case "B4":cell[8]=str;break;
            case "B5":cell[9]=str;break;
            case "C1":cell[10]=str;break;
            case "C2":cell[11]=str;break;
            case "C3":cell[12]=str;break;
            case "C4":cell[13]=str;break;
            case "C5":cell[14]=str;break;
        }
    }

    /**
     * Empties the stored cell strings only; the displayed TextViews are cleared separately by
     * clralltext.
     */
    void clrForm(){
        for(int i=0;i<15;i++){
            cell[i]="";
        }
    }

    // Converts the separators in editText from number format a to number format b
    void setFormat(String a,String b) {
        // The outer switch picks the target format b and the inner one the source a. From the
        // traced replacements, for 1234.5 format 0 is "1,234.5", 1 is "1 234,5", 2 is "1.234,5"
        // and 3 is "1'234.5". An unrecognised a leaves the selector at -1 and an unrecognised b
        // matches nothing, so the text is left unchanged in both cases.
        switch(b) {
            case "0":
                // Same-format conversions such as a = "0" here fall into an empty case and do
                // nothing.
                int x2 = -1;
                switch(a){
                    case "0":x2=0;break;
                    case "1":x2=1;break;
                    case "2":x2=2;break;
                    case "3":x2=3;break;
                }
                switch (x2) {
                    case 0:
                        break;
                    case 1:
                        // The order matters: "1 234,5" becomes "1 234.5" and then "1,234.5".
                        // Converting spaces first would create commas that the next step would
                        // turn into dots.
                        editText.setText(editText.getText().toString().replace(",","."));
                        editText.setText(editText.getText().toString().replace(" ",","));
                        break;
                    case 2:
                        // Space is a temporary placeholder so dots and commas can be swapped:
                        // "1.234,5" becomes "1 234,5", then "1 234.5", then "1,234.5".
                        editText.setText(editText.getText().toString().replace(".", " "));
                        editText.setText(editText.getText().toString().replace(",", "."));
                        editText.setText(editText.getText().toString().replace(" ", ","));
                        break;
                    case 3:
                        editText.setText(editText.getText().toString().replace("\'", ","));
                        break;
                }
                break;
            case "1" :
                int x = -1;
                switch(a){
                    case "0":x=0;break;
                    case "1":x=1;break;
                    case "2":x=2;break;
                    case "3":x=3;break;
                }
                switch (x){
                    case 0:
                        // Grouping commas are parked as spaces before dots become commas:
                        // "1,234.5" becomes "1 234.5" and then "1 234,5".
                        editText.setText(editText.getText().toString().replace(",", " "));
                        editText.setText(editText.getText().toString().replace(".", ","));
                        break;
                    case 1:
                        break;
                    case 2:
                        editText.setText(editText.getText().toString().replace(".", " "));
                        break;
                    case 3:
                        // "1'234.5" becomes "1 234.5" and then "1 234,5".
                        editText.setText(editText.getText().toString().replace("\'", " "));
                        editText.setText(editText.getText().toString().replace(".", ","));
                        break;
                }
                break;

            case "2" :
                int x1 = -1;
                switch(a){
                    case "0":x1=0;break;
                    case "1":x1=1;break;
                    case "2":x1=2;break;
                    case "3":x1=3;break;
                }
                switch (x1){
                    case 0:
                        // Three-step swap through space: "1,234.5" becomes "1 234.5", then "1
                        // 234,5", then "1.234,5".
                        editText.setText(editText.getText().toString().replace(",", " "));
                        editText.setText(editText.getText().toString().replace(".", ","));
                        editText.setText(editText.getText().toString().replace(" ", "."));
                        break;
                    case 1:
                        editText.setText(editText.getText().toString().replace(" ", "."));
                        break;
                    case 2:
                        break;
                    case 3:
                        // The decimal dot must become a comma before apostrophes become dots,
                        // otherwise both marks would end up as dots: "1'234.5" becomes "1'234,5"
                        // and then "1.234,5".
                        editText.setText(editText.getText().toString().replace(".", ","));
                        editText.setText(editText.getText().toString().replace("\'", "."));
                        break;
                };
                break;
            case "3" :
                int x3 = -1;
                switch(a){
                    case "0":x3=0;break;
                    case "1":x3=1;break;
                    case "2":x3=2;break;
                    case "3":x3=3;break;
                }
                switch (x3) {
                    case 0:
                        // Only the grouping mark differs: "1,234.5" becomes "1'234.5".
                        editText.setText(editText.getText().toString().replace(",", "\'"));
                        break;
                    case 1:
                        // "1 234,5" becomes "1'234,5" and then "1'234.5".
                        editText.setText(editText.getText().toString().replace(" ", "\'"));
                        editText.setText(editText.getText().toString().replace(",", "."));
                        break;
                        case 2:
                            // Dots become apostrophes first so the later comma-to-dot step cannot
                            // merge with them: "1.234,5" becomes "1'234,5" and then "1'234.5".
                            editText.setText(editText.getText().toString().replace(".", "\'"));
                            editText.setText(editText.getText().toString().replace(",", "."));
                        break;
                        case 3:
                            break;
                };
                break;
        }
    }

    /**
     * Inverse of the index mapping used by setForm; any x outside 0–14 returns null.
     */
    String returnCellName(int x) {
        String name = null;
        switch(x){
            case 0 : name = "A1";break;
            case 1 : name = "A2";break;
            case 2 : name = "A3";break;
            case 3 : name = "A4";break;
            case 4 : name = "A5";break;
            case 5 : name = "B1";break;
            case 6 : name = "B2";break;
            case 7 : name = "B3";break;
            case 8 : name = "B4";break;
            case 9 : name = "B5";break;
            case 10 : name = "C1";break;
            case 11 : name = "C2";break;
            case 12 : name = "C3";break;
            case 13 : name = "C4";break;
            case 14 : name = "C5";break;
        }
        return name;
    }

    /**
     * Returns the stored string for a cell name, or null for an unknown name.
     */
    String getForm(String x) {
        String s = null;
        switch(x){
            case "A1" : s = cell[0];break;
            case "A2" : s = cell[1];break;
            case "A3" : s = cell[2];break;
            case "A4" : s = cell[3];break;
            case "A5" : s = cell[4];break;
            case "B1" : s = cell[5];break;
            case "B2" : s = cell[6];break;
            case "B3" : s = cell[7];break;
            case "B4" : s = cell[8];break;
            case "B5" : s = cell[9];break;
            case "C1" : s = cell[10];break;
            case "C2" : s = cell[11];break;
            case "C3" : s = cell[12];break;
            case "C4" : s = cell[13];break;
            case "C5" : s = cell[14];break;
        }
        return s;
    }

    /**
     * Wraps a cell's contents in parentheses so it can be inserted into a larger expression as one
     * term; for example, B3 holding "2+3" gives "(2+3)". An unknown name gives "" rather than
     * null.
     */
    String getFormkakko(String x) {
        String s ;
        switch(x){
            case "A1" : s = "(" + cell[0] + ")";break;
            case "A2" : s = "(" + cell[1] + ")";break;
            case "A3" : s = "(" + cell[2] + ")";break;
            case "A4" : s = "(" + cell[3] + ")";break;
            case "A5" : s = "(" + cell[4] + ")";break;
            case "B1" : s = "(" + cell[5] + ")";break;
            case "B2" : s = "(" + cell[6] + ")";break;
            case "B3" : s = "(" + cell[7] + ")";break;
            case "B4" : s = "(" + cell[8] + ")";break;
            case "B5" : s = "(" + cell[9] + ")";break;
            case "C1" : s = "(" + cell[10] + ")";break;
            case "C2" : s = "(" + cell[11] + ")";break;
            case "C3" : s = "(" + cell[12] + ")";break;
            case "C4" : s = "(" + cell[13] + ")";break;
            case "C5" : s = "(" + cell[14] + ")";break;
            default: s="";
        }
        // An empty cell would give "()"; substituting "(0)" makes it count as zero instead.
        if(s.equals("()")) {
            s = "(0)";
        }
        return s;
    }

    /**
     * Steps down a column and wraps to the top of the next one, so A5 is followed by B1 and C5
     * wraps back to A1; an unknown name returns null.
     */
    String getNextCell(String x) {
        String s = null;
        switch(x){
            case "A1" : s = "A2";break;
            case "A2" : s = "A3";break;
            case "A3" : s = "A4";break;
            case "A4" : s = "A5";break;
            case "A5" : s = "B1";break;
            case "B1" : s = "B2";break;
            case "B2" : s = "B3";break;
            case "B3" : s = "B4";break;
            case "B4" : s = "B5";break;
            case "B5" : s = "C1";break;
            case "C1" : s = "C2";break;
            case "C2" : s = "C3";break;
            case "C3" : s = "C4";break;
            case "C4" : s = "C5";break;
            case "C5" : s = "A1";break;
        }
        return s;
    }

    /**
     * Restores the gridborder drawable on all fifteen grid cells.
     */
    public void clrbackgroud(){
        textViewA1.setBackgroundResource(R.drawable.gridborder);
        textViewA2.setBackgroundResource(R.drawable.gridborder);
        textViewA3.setBackgroundResource(R.drawable.gridborder);
        textViewA4.setBackgroundResource(R.drawable.gridborder);
        textViewA5.setBackgroundResource(R.drawable.gridborder);
        textViewB1.setBackgroundResource(R.drawable.gridborder);
        textViewB2.setBackgroundResource(R.drawable.gridborder);
        textViewB3.setBackgroundResource(R.drawable.gridborder);
        textViewB4.setBackgroundResource(R.drawable.gridborder);
        textViewB5.setBackgroundResource(R.drawable.gridborder);
        textViewC1.setBackgroundResource(R.drawable.gridborder);
        textViewC2.setBackgroundResource(R.drawable.gridborder);
        textViewC3.setBackgroundResource(R.drawable.gridborder);
        textViewC4.setBackgroundResource(R.drawable.gridborder);
        textViewC5.setBackgroundResource(R.drawable.gridborder);
    }

    /**
     * Blanks only what the grid shows; the cell array keeps its values unless clrForm is also
     * called.
     */
    public void clralltext(){
        textViewA1.setText("");
        textViewA2.setText("");
        textViewA3.setText("");
        textViewA4.setText("");
        textViewA5.setText("");
        textViewB1.setText("");
        textViewB2.setText("");
        textViewB3.setText("");
        textViewB4.setText("");
        textViewB5.setText("");
        textViewC1.setText("");
        textViewC2.setText("");
        textViewC3.setText("");
        textViewC4.setText("");
        textViewC5.setText("");
    }

    /**
     * Resolves a cell name to its grid TextView, returning null for any name outside A1–C5.
     */
    public TextView returnTextview(String cellname) {
        TextView textview=null;
        switch(cellname){
            case "A1" : textview = textViewA1;break;
            case "A2" : textview = textViewA2;break;
            case "A3" : textview = textViewA3;break;
            case "A4" : textview = textViewA4;break;
            case "A5" : textview = textViewA5;break;
            case "B1" : textview = textViewB1;break;
            case "B2" : textview = textViewB2;break;
            case "B3" : textview = textViewB3;break;
            case "B4" : textview = textViewB4;break;
            case "B5" : textview = textViewB5;break;
            case "C1" : textview = textViewC1;break;
            case "C2" : textview = textViewC2;break;
            case "C3" : textview = textViewC3;break;
            case "C4" : textview = textViewC4;break;
            case "C5" : textview = textViewC5;break;
        }
        return textview;
    }
}
