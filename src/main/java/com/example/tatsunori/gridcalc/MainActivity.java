/*
 * Runs a three-by-five grid calculator with cells A1 to C5, where each cell holds a formula that
 * may name other cells. Key buttons edit the formula in the edit text through actionBotton, which
 * reformats each change with commaedit, and tapping a cell either selects it or inserts its name.
 * On the equals key, markchange expands cell names, and the result is sent to a hidden WebView
 * script that reports back through getAnswerFromJS and getAnswerFromJS2. Formulas and shown values
 * are kept in default SharedPreferences. changeFormat1 and changeFormat2 convert between the
 * stored form (',' for grouping, '.' for decimals) and the number format the user picked.
 */
package com.example.tatsunori.gridcalc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class MainActivity extends Activity  {

    /***** 変数設定ブロック ******/

    private static final float MIN_TEXT_SIZE = 10.0F;
    /**
     * Holds "0" to "3" from the "formats_list" preference; each of those picks a display style in
     * changeFormat1 and changeFormat2, and any other value, such as "" when nothing is stored,
     * leaves text unchanged.
     */
    String format_no = "";  //フォーマットNo
    String theme_no = "";  //テーマNo
    /**
     * While true, tapping a cell inserts its name into the formula instead of selecting it, and
     * textdo leaves clickgrid on the cell being edited.
     */
    boolean editflg = false;    //テキストエディットがクリックされたらtrue
    AlertDialog.Builder alertDlg = null;    //警告ダイアログ
    /**
     * Being static, the value is shared by every instance of the activity, and allCalc changes it
     * for a while and then puts it back.
     */
    static String clickgrid = "";   //画面で今選択されているGridのエリア名。処理途中で変わるので、textdoのみでクリックされたGrid値を取ってきます。
    private GestureDetector gestureDetector;

    /***** Bean設定ブロック ******/

    bean bean = new bean(); //何かとWidgetを格納するBean
    /**
     * Built in code and never added to a view here; it only loads eval.html and runs the callEval
     * and callEval2 script calls.
     */
    WebView webView = null; //JavaScript実行のためのwebView

    /***** FunctionObject設定ブロック ******/

    NumberFormat nfNum = NumberFormat.getNumberInstance();  //Javaのフォーマット①
    DecimalFormat df1 = new DecimalFormat("#,###,###,###,###,###,###.############");    //Javaのフォーマット②
    /**
     * Created while the activity is built on the main thread, so posted Runnables run on the UI
     * thread, where the JavaScript bridge callbacks must hand their view changes.
     */
    Handler mHandler = new Handler();   //スレッド処理のためのアクション制御イベント

    /***** 変数設定ブロックここまで ******/

    /******************************
     * onCreateメソッド               */
    @SuppressLint("JavascriptInterface")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /***** Activityの設定ブロック ******/

        //スクリーンの向きの指定
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //SoftKeyboardを表示する条件を指定
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //activity_mainを指定
        setContentView(R.layout.activity_main);

        //ダイアログ処理設定
        alertDlg = new AlertDialog.Builder(this);

        /****** AdMob設定ブロック ******/

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        /***** Bean設定ブロック ******/

        bean.btn1   = findViewById(R.id.button1);
        bean.btn2   = findViewById(R.id.button2);
        bean.btn3   = findViewById(R.id.button3);
        bean.btn4   = findViewById(R.id.button4);
        bean.btn5   = findViewById(R.id.button5);
        bean.btn6   = findViewById(R.id.button6);
        bean.btn7   = findViewById(R.id.button7);
        bean.btn8   = findViewById(R.id.button8);
        bean.btn9   = findViewById(R.id.button9);
        bean.btn0   = findViewById(R.id.button0);
        bean.btn00   = findViewById(R.id.button00);
        bean.btncomma   = findViewById(R.id.buttoncomma);
        bean.btnecol   = findViewById(R.id.buttonecol);
        bean.btnplus   = findViewById(R.id.buttonplus);
        bean.btnhyhun   = findViewById(R.id.buttonhyhun);
        bean.btncross   = findViewById(R.id.buttoncross);
        bean.btnlkakko   = findViewById(R.id.buttonlkakko);
        bean.btnrkakko   = findViewById(R.id.buttonrkakko);
        bean.btnper   = findViewById(R.id.buttonper);
        bean.btnwaru = findViewById(R.id.buttonwaru);
        bean.btnlhutogo = findViewById(R.id.buttonlhutogo);
        bean.btnrhutogo = findViewById(R.id.buttonrhutogo);
        bean.btnbk = findViewById(R.id.buttonbk);
        bean.btnallclr = findViewById(R.id.buttonallclr);
        bean.btnsetting = findViewById(R.id.buttonset);

        // テキストバーの読み込み
        bean.editText = findViewById(R.id.edit);

        //Grid行列の読み込み
        bean.textView00 = findViewById(R.id.text00);
        bean.textViewA = findViewById(R.id.textA);
        bean.textViewB = findViewById(R.id.textB);
        bean.textViewC = findViewById(R.id.textC);
        bean.textView1 = findViewById(R.id.text1);
        bean.textView2 = findViewById(R.id.text2);
        bean.textView3 = findViewById(R.id.text3);
        bean.textView4 = findViewById(R.id.text4);
        bean.textView5 = findViewById(R.id.text5);

        //Grid値の読み込み
        bean.textViewA1 = findViewById(R.id.textA1);
        bean.textViewA2 = findViewById(R.id.textA2);
        bean.textViewA3 = findViewById(R.id.textA3);
        bean.textViewA4 = findViewById(R.id.textA4);
        bean.textViewA5 = findViewById(R.id.textA5);
        bean.textViewB1 = findViewById(R.id.textB1);
        bean.textViewB2 = findViewById(R.id.textB2);
        bean.textViewB3 = findViewById(R.id.textB3);
        bean.textViewB4 = findViewById(R.id.textB4);
        bean.textViewB5 = findViewById(R.id.textB5);
        bean.textViewC1 = findViewById(R.id.textC1);
        bean.textViewC2 = findViewById(R.id.textC2);
        bean.textViewC3 = findViewById(R.id.textC3);
        bean.textViewC4 = findViewById(R.id.textC4);
        bean.textViewC5 = findViewById(R.id.textC5);

        //テキスト式（editText）のリニア
        bean.editLinear = findViewById(R.id.editLinear);


        /***** Bean設定ブロックここまで ******/
        /***** フォントの変更処理ブロック ******/

        bean.btn1.setTypeface(Typeface.createFromAsset(getAssets(), "mplus-2c-thin.ttf"));
        bean.btn2.setTypeface(Typeface.createFromAsset(getAssets(), "mplus-2c-thin.ttf"));
        bean.btn3.setTypeface(Typeface.createFromAsset(getAssets(), "mplus-2c-thin.ttf"));
        bean.btn4.setTypeface(Typeface.createFromAsset(getAssets(), "mplus-2c-thin.ttf"));
        bean.btn5.setTypeface(Typeface.createFromAsset(getAssets(), "mplus-2c-thin.ttf"));
        bean.btn6.setTypeface(Typeface.createFromAsset(getAssets(), "mplus-2c-thin.ttf"));
        bean.btn7.setTypeface(Typeface.createFromAsset(getAssets(), "mplus-2c-thin.ttf"));
        bean.btn8.setTypeface(Typeface.createFromAsset(getAssets(), "mplus-2c-thin.ttf"));
        bean.btn9.setTypeface(Typeface.createFromAsset(getAssets(), "mplus-2c-thin.ttf"));
        bean.btn0.setTypeface(Typeface.createFromAsset(getAssets(), "mplus-2c-thin.ttf"));
        bean.btn00.setTypeface(Typeface.createFromAsset(getAssets(), "mplus-2c-thin.ttf"));
        bean.btncomma.setTypeface(Typeface.createFromAsset(getAssets(), "mplus-2c-thin.ttf"));
        bean.btnecol.setTypeface(Typeface.createFromAsset(getAssets(), "mplus-2c-thin.ttf"));
        bean.btnplus.setTypeface(Typeface.createFromAsset(getAssets(), "mplus-2c-thin.ttf"));
        bean.btnhyhun.setTypeface(Typeface.createFromAsset(getAssets(), "mplus-2c-thin.ttf"));
        bean.btncross.setTypeface(Typeface.createFromAsset(getAssets(), "mplus-2c-thin.ttf"));
        bean.btnlkakko.setTypeface(Typeface.createFromAsset(getAssets(), "mplus-2c-thin.ttf"));
        bean.btnrkakko.setTypeface(Typeface.createFromAsset(getAssets(), "mplus-2c-thin.ttf"));
        bean.btnper.setTypeface(Typeface.createFromAsset(getAssets(), "mplus-2c-thin.ttf"));
        bean.btnwaru.setTypeface(Typeface.createFromAsset(getAssets(), "mplus-2c-thin.ttf"));
        bean.btnlhutogo.setTypeface(Typeface.createFromAsset(getAssets(), "mplus-2c-thin.ttf"));
        bean.btnrhutogo.setTypeface(Typeface.createFromAsset(getAssets(), "mplus-2c-thin.ttf"));
        bean.btnallclr.setTypeface(Typeface.createFromAsset(getAssets(), "mplus-2c-thin.ttf"));

        bean.editText.setTypeface(Typeface.SANS_SERIF);

        /***** JavaScript準備処理ブロック ******/

        webView = new WebView(this);
        // The expression is evaluated by script in eval.html, so the WebView needs JavaScript
        // enabled before the page and the javascript: calls are loaded.
        webView.getSettings().setJavaScriptEnabled(true);

        //JavaScriptから返ってくるデータを結び付ける
        webView.addJavascriptInterface(this, "android");

        //結び付けたデータを読み込み準備する
        webView.loadUrl("file:///android_asset/eval.html");

        /***** 初期処理ブロック ******/

        //画面初期化時に、SharedPreferenceに保存されたデータを読み込む
        loadXml();
        // Runs after loadXml, so bean already holds the stored formulas when setSetting hands
        // format numbers to bean and allCalc recalculates every cell.
        setSetting();

        //ファーストクリック
        clickgrid = "A1";
        // Starts with A1 selected and highlighted, so the equals key and the cell taps always have
        // a current cell.
        bean.returnTextview(clickgrid).setBackgroundResource(R.drawable.gridborder2);

        /**************************
         * クリックイベント処理ブロック                       */

        //計算式エリアをクリックしたとき
        bean.editText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping the formula enters edit mode, so a following tap on a cell inserts that
                // cell's name instead of switching the selection.
                editflg = true;
                bean.editLinear.setBackgroundResource(R.drawable.gridborder2);
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                // Hides the soft keyboard each time, so the formula is only typed with the
                // on-screen keys, which keep its separators and cursor steps consistent.
                imm.hideSoftInputFromWindow(bean.editText.getWindowToken(), 0);
            }
        });

        //バックスペースボタンを長押ししたとき
        bean.btnbk.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // クリア処理
                actionBotton("clr");
                // Returning true marks the long press as handled, so the plain click handler of
                // the same key does not also delete one character.
                return true;
            }
        });

        // Each cell passes its own fixed name to textdo; the names match the preference keys and
        // the names used in formulas.
        bean.textViewA1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                textdo("A1");
            }
        });

        bean.textViewA2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                textdo("A2");
            }
        });

        bean.textViewA3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                textdo("A3");
            }
        });

        bean.textViewA4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                textdo("A4");
            }
        });

        bean.textViewA5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                textdo("A5");
            }
        });

        bean.textViewB1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                textdo("B1");
            }
        });

        bean.textViewB2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                textdo("B2");
            }
        });

        bean.textViewB3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                textdo("B3");
            }
        });

        bean.textViewB4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                textdo("B4");
            }
        });

        bean.textViewB5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                textdo("B5");
            }
        });

        bean.textViewC1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                textdo("C1");
            }
        });

        bean.textViewC2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                textdo("C2");
            }
        });

        bean.textViewC3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                textdo("C3");
            }
        });

        bean.textViewC4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                textdo("C4");
            }
        });

        bean.textViewC5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                textdo("C5");
            }
        });

        // The digit keys, and the operator keys below, all insert through actionBotton's default
        // case at the cursor.
        bean.btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionBotton("1");
            }
        });

        bean.btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionBotton("2");
            }
        });

        bean.btn3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionBotton("3");
            }
        });

        bean.btn4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionBotton("4");
            }
        });

        bean.btn5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionBotton("5");
            }
        });

        bean.btn6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionBotton("6");
            }
        });

        bean.btn7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionBotton("7");
            }
        });

        bean.btn8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionBotton("8");
            }
        });

        bean.btn9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionBotton("9");
            }
        });

        bean.btn0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionBotton("0");
            }
        });

        bean.btn00.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionBotton("00");
            }
        });

        bean.btncomma.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Always sends "."; actionBotton turns it into "," for format 2, where "." is
                // shown as the grouping mark.
                actionBotton(".");
            }
        });

        bean.btnplus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionBotton("+");
            }
        });

        bean.btnhyhun.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionBotton("-");
            }
        });

        bean.btncross.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionBotton("×");
            }
        });

        bean.btnwaru.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionBotton("÷");
            }
        });

        bean.btnlkakko.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionBotton("(");
            }
        });

        bean.btnrkakko.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionBotton(")");
            }
        });

        bean.btnper.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionBotton("%");
            }
        });

        bean.btnlhutogo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionBotton("<");
            }
        });

        bean.btnrhutogo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionBotton(">");
            }
        });

        bean.btnbk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionBotton("bk");
            }
        });

        bean.btnallclr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionBotton("allclr");
            }
        });

        bean.btnsetting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                // Started for a result so that onActivityResult runs setSetting on return and new
                // format settings take effect.
                startActivityForResult(intent,0);
            }
        });

        //イコールボタンをクリック
        bean.btnecol.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String bk_expression;
                String expression;
                // Kept so the cell's previous formula can be put back when the new one is refused
                // as a loop.
                String bk_form = bean.getForm(clickgrid);

                // The displayed formula is turned into the stored form first, so the checks and
                // the saved text never depend on the chosen display format.
                expression = changeFormat2(bean.editText.getText().toString());

                if (!expression.equals("")) {

                    // The bean gets the formula before the loop check, which needs it to see a
                    // reference to the cell itself; a refused formula gives way to bk_form again.
                    bean.setForm(clickgrid, expression);
                    // The unexpanded formula, still holding cell names, is what gets saved, so
                    // later changes to the cells it names still reach this cell on recalculation.
                    bk_expression = expression;

                    //マークチェンジ①　値チェック
                    expression = markchange(expression);

                    //ここから記号ループチェック&マークチェンジ
                    if (!expression.equals("loop")) {
                        // One markchange pass only expands names that come later in the A1 to C5
                        // order, so it repeats; e.g. editing B1 = "C1+1" with C1 = "A2*2" brings
                        // in A2 after A2's step has passed, and the next pass expands it.
                        while (expression.contains("A") || expression.contains("B") || expression.contains("C")) {
                            expression = markchange(expression);
                            if (expression.equals("loop")) {
                                alertDlg.setTitle(R.string.alert_loop_tittle);
                                alertDlg.setMessage(R.string.alert_loop_message);
                                alertDlg.setPositiveButton(R.string.alert_loop_positive_button, null);
                                alertDlg.show();
                                bean.setForm(clickgrid, bk_form);
                                return;
                            }
                        }
                        //JavaScript実行
                        webView.loadUrl("javascript:callEval('" + expression + "','" + clickgrid + "')");
                        // The formula is saved at once, while the value arrives later through
                        // getAnswerFromJS.
                        saveXml(clickgrid, bk_expression);
                    } else {
                        alertDlg.setTitle(R.string.alert_loop_tittle);
                        alertDlg.setMessage(R.string.alert_loop_message);
                        alertDlg.setPositiveButton(R.string.alert_loop_positive_button, null);
                        alertDlg.show();
                        bean.setForm(clickgrid, bk_form);
                    }
                } else {
                    //式が入っていない場合、クリアする
                    bean.setForm(clickgrid,expression);
                    // An empty formula clears the cell: its formula in bean, its saved formula and
                    // its shown value, then leaves edit mode and moves on as after a result.
                    saveXml(clickgrid,"");
                    //テキストビューの文字クリア
                    bean.returnTextview(clickgrid).setText("");
                    bean.editLinear.setBackgroundResource(R.drawable.edit);
                    editflg = false;
                    bean.clrbackgroud();
                    // Moves the selection to the cell bean.getNextCell gives, while editflg is
                    // already false, so textdo switches cells instead of inserting a name.
                    textdo(bean.getNextCell(clickgrid));
                    //再計算
                    allCalc(webView);
                }
            }
        });
    }

    // ▼ 設定画面から戻ってきたらこの処理を行う
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // SharedPreferenceに保存されている設定値を読み込む
        setSetting();
    }

    /**
     * Recalculates every cell that has a formula, using the same expansion as the equals key, and
     * sends each one to callEval2, whose results come back through getAnswerFromJS2.
     */
    public void allCalc(WebView webView) {

        String expression=null;
        // Kept because the loop changes clickgrid for each cell; the real selection is put back at
        // the end.
        String bk_clickgrid = clickgrid;

        // Walks cell indexes 0 to 14; bean.returnCellName(i) gives each index's name for the loop
        // check and the script call.
        for(int i = 0; i < 15; i++){
            expression = bean.cell[i];
            if(!expression.equals("")){
                // markchange checks loops against clickgrid, so here it is the cell being
                // recalculated; a cell that refers to the selected one is then expanded as usual.
                clickgrid = bean.returnCellName(i);
                //マークチェンジ①　値チェック
                expression = markchange(expression);
                //ここから記号ループチェック&マークチェンジ
                while (expression.contains("A") || expression.contains("B") || expression.contains("C")) {
                    expression = markchange(expression);
                }
                //JavaScript実行
                webView.loadUrl("javascript:callEval2('" + expression + "','" + bean.returnCellName(i) + "')");
            }else{
                continue;
            }
        }
        // Puts the selected cell back, so the UI and the next equals key keep working on the cell
        // the user chose.
        clickgrid = bk_clickgrid;
    }

    /**
     * Handles every key: the key text is first mapped to a command number, with -1 for keys that
     * insert text, and then the formula in the edit text is changed at the cursor.
     */
    public void actionBotton(String a){

        // A NumberFormatException from BigDecimal in commaedit, or an index error, is caught and
        // dropped, so the key press is ignored and the edit text keeps its previous content, since
        // commaedit only sets text at its end.
        try {
            editflg = true;
            bean.editLinear.setBackgroundResource(R.drawable.gridborder2);
            // Read before any change, because each case works out the new cursor position from
            // this old one.
            int beginselected =bean.editText.getSelectionStart();    //カーソルの位置
            int length = bean.editText.length(); //計算式の文字長

            StringBuilder edFormatsb = new StringBuilder();  //計算式探査用StringBuilder

            // Maps command keys to numbers for the second switch; "setting" maps to 5, which does
            // nothing.
            int select_no = 0;
            switch (a){
                case "clr":
                    select_no = 0;
                    break;
                case "allclr":
                    select_no = 1;
                    break;
                case "bk":
                    select_no = 2;
                    break;
                case "<":
                    select_no = 3;
                    break;
                case ">":
                    select_no = 4;
                    break;
                case "setting":
                    select_no = 5;
                    break;
                default:
                    select_no = -1;
                    break;
            }

            switch (select_no){
                case 0:
                    // Long press on backspace: empties only the edit text, while the cell's
                    // formula and value stay.
                    bean.editText.setText("");
                    break;

                case 1:
                    //①計算式のクリア
                    bean.clralltext();
                    //②マップのクリア
                    bean.clrForm();
                    //③Editテキストのクリア
                    bean.editText.setText("");
                    //④テータエリアのクリア
                    clrXml();
                    //⑤テキストエリアの選択を外す。編集フラグを外す。
                    bean.editLinear.setBackgroundResource(R.drawable.edit);
                    // After clearing every cell, the stored formulas and the saved values, edit
                    // mode ends so that tapping a cell selects it again.
                    editflg = false;
                    break;

                // Backspace: nothing happens at position 0; otherwise the character before the
                // cursor is removed and the rest is reformatted.
                case 2:
                    //素の文字を1つ消して配列にセット
                    if(beginselected != 0) {
                        int beforelength = bean.editText.length();  //桁数カウント①
                        edFormatsb.append(bean.editText.getText());
                        edFormatsb.delete(beginselected - 1, beginselected);  //カーソル位置の一文字削除（範囲指定は直前から選択位置まで）
                        // A one-character formula becomes empty and is set directly, because
                        // commaedit needs each term to have at least one character.
                        if(beforelength == 1){
                            bean.editText.setText(edFormatsb.toString());
                        }else{
                            commaedit(changeFormat2(edFormatsb.toString()));
                            //桁数カウント①②の差でカーソルの位置を合わせる
                            //桁数カウント②
                            int afterlength = bean.editText.length();
                            // commaedit may also drop a grouping mark, so the length can fall by
                            // two; e.g. deleting "4" at the end of "1,234" (cursor 5) leaves
                            // "123", length 3, and the cursor goes to 3.
                            if ((beforelength - afterlength) == 1) {
                                bean.editText.setSelection(beginselected - 1);
                            } else if ((beforelength - afterlength) == 2) {
                                bean.editText.setSelection(beginselected- 2);
                            }


                            //カーソル位置が0以外で、計算式がセル記号（A・B・C）の1文字だけになった場合の処理
                            if (bean.editText.getSelectionStart() != 0) {
                                // Cell names are two characters, so deleting the digit of a name
                                // that is the whole formula, such as "A1", leaves a bare letter,
                                // which is removed as well.
                                String fs = bean.editText.getText().toString();
                                if (fs.equals("A") || fs.equals("B") || fs.equals("C")) {
                                    StringBuilder edFormatsb2 = new StringBuilder();
                                    edFormatsb2.append(bean.editText.getText());
                                    edFormatsb2.delete(beginselected - 2, beginselected - 1);  //カーソル位置の一文字削除（範囲指定は直前から選択位置まで）
                                    bean.editText.setText(edFormatsb2.toString());
                                    bean.editText.setSelection(beginselected - 2);
                                }
                            }
                        }
                    }
                    break;

                case 3:
                    if(beginselected != 0){
                        // Cursor left: skips two places when the character two back is a cell
                        // letter or ",", so "A1+2" with the cursor at 2 jumps to 0, past the whole
                        // name; the test uses the text as displayed.
                        String ss = (beginselected >= 2) ? bean.editText.getText().toString().substring(beginselected-2, beginselected-1) : "";
                        if(ss.equals("A") || ss.equals("B") || ss.equals("C") || ss.equals(",")) {
                            bean.editText.setSelection(beginselected-2);
                        }else{
                            bean.editText.setSelection(beginselected-1);
                        }
                    }
                    break;

                case 4:
                    if(beginselected != bean.editText.getText().length()){
                        // Cursor right mirrors the left move: at a cell letter or "," it moves two
                        // places, so the cursor at 0 in "A1+2" goes to 2.
                        String ss = bean.editText.getText().toString().substring(beginselected, beginselected+1);
                        if(ss.equals("A") || ss.equals("B") || ss.equals("C") ||ss.equals(",")) {
                            bean.editText.setSelection(beginselected+2);
                        }else{
                            bean.editText.setSelection(beginselected+1);
                        }
                    }

                    break;

                case 5:
                    break;

                default:

                    // An operator, "." or "%" cannot be the first character of a formula.
                    if (a.equals("-") || a.equals("×") || a.equals("÷") || a.equals("+") || a.equals(".") || a.equals("%")) {
                        if(beginselected == 0){
                            break;
                        }else{
                            //直前の文字が記号の場合は記号を続けて入力しない
                            String ss = changeFormat2(bean.editText.getText().toString()).substring(beginselected - 1, beginselected);
                            // The character before the cursor is read in stored form; after -, ×,
                            // ÷, + or ".", no second operator-type key is taken, and after "%"
                            // only "." and "%" are refused, so "5%+3" can still be typed.
                            if (ss.equals("-") || ss.equals("×") || ss.equals("÷") || ss.equals("+") || ss.equals(".") || (ss.equals("%") && (a.equals("%") || a.equals(".")))) {
                                break;
                            }
                        }
                    }
                    edFormatsb.append(bean.editText.getText());
                    // Insertion works on the displayed text, which is then turned back into stored
                    // form; in format 2 the decimal mark shows as ",", so "," is inserted and
                    // becomes "." in changeFormat2.
                    edFormatsb.insert(beginselected, (format_no.equals("2")&&a.equals("."))?",":a);  //カーソル位置の（パラメータ）文字追加（範囲指定は選択位置まで）
                    commaedit(changeFormat2(edFormatsb.toString()));
                    // The cursor moves past what was inserted and any grouping mark commaedit
                    // added; e.g. typing 9 after "999" gives "9,999", length 3+2, so the cursor
                    // goes from 3 to 5, while "00" with a new mark adds 3.
                    if (bean.editText.length() == length + 2) {
                        bean.editText.setSelection(beginselected + 2);
                    } else if(bean.editText.length() == length + 3) {
                        bean.editText.setSelection(beginselected + 3);
                    } else if((beginselected +1) > bean.editText.length()){
                        bean.editText.setSelection(bean.editText.length());
                    } else {
                        bean.editText.setSelection(beginselected + 1);
                    }
                    break;
            }
        }catch(NumberFormatException | IndexOutOfBoundsException pn) {}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens settings with startActivity, so onActivityResult is not called and the new
        // settings are only read on a later setSetting call.
        if(id == R.id.buttonset){
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Expands cell names in a formula into the text bean.getFormkakko gives for each cell, going
     * from A1 through C5 in that order. It then turns display symbols into JavaScript operators. A
     * name brought in by a substitution is expanded in the same call only when its cell comes
     * later in the order, so callers repeat the call until no A, B or C is left. As soon as the
     * name in clickgrid appears, the method returns the string "loop": the references lead back
     * to the cell being edited, or to the cell allCalc is recalculating.
     */
    public String markchange(String arry){

        //マークチェンジのルーチン
        String formula;

        //A1のチェック
        formula = arry.replaceAll("A1", bean.getFormkakko("A1"));
        // The check runs after every single replacement, so a cell reached by A1 to C5 is caught
        // as soon as it is brought in; e.g. editing A1 = "B1" with B1 = "A1+1" returns "loop" at
        // the B1 step.
        if (formula.contains(clickgrid)) return "loop";

        //A2
        arry = formula.replaceAll("A2", bean.getFormkakko("A2"));
        if (arry.contains(clickgrid)) return "loop";

        //A3
        formula = arry.replaceAll("A3", bean.getFormkakko("A3"));
        if (formula.contains(clickgrid)) return "loop";

        //A4
        arry = formula.replaceAll("A4", bean.getFormkakko("A4"));
        if (arry.contains(clickgrid)) return "loop";

        //A5
        formula = arry.replaceAll("A5", bean.getFormkakko("A5"));
        if (formula.contains(clickgrid)) return "loop";

        //B1
        arry = formula.replaceAll("B1", bean.getFormkakko("B1"));
        if (arry.contains(clickgrid)) return "loop";

        //B2
        formula = arry.replaceAll("B2", bean.getFormkakko("B2"));
        if (formula.contains(clickgrid)) return "loop";

        //B3
        arry = formula.replaceAll("B3", bean.getFormkakko("B3"));
        if (arry.contains(clickgrid)) return "loop";

        //B4
        formula = arry.replaceAll("B4", bean.getFormkakko("B4"));
        if (formula.contains(clickgrid)) return "loop";

        //B5
        arry = formula.replaceAll("B5", bean.getFormkakko("B5"));
        if (arry.contains(clickgrid)) return "loop";

        //C1
        formula = arry.replaceAll("C1", bean.getFormkakko("C1"));
        if (formula.contains(clickgrid)) return "loop";

        //C2
        arry = formula.replaceAll("C2", bean.getFormkakko("C2"));
        if (arry.contains(clickgrid)) return "loop";

        //C3
        formula = arry.replaceAll("C3", bean.getFormkakko("C3"));
        if (formula.contains(clickgrid)) return "loop";

        //C4
        arry = formula.replaceAll("C4", bean.getFormkakko("C4"));
        if (arry.contains(clickgrid)) return "loop";

        //C5
        formula = arry.replaceAll("C5", bean.getFormkakko("C5"));
        if (formula.contains(clickgrid)) return "loop";

        //マーク文字を記号化する
        formula = formula.replaceAll(",","");
        formula = formula.replaceAll("－","-");
        formula = formula.replaceAll("×","*");
        formula = formula.replaceAll("÷","/");

        //%を計算式に変換する
        String bk_formula;
        int start;
        int length;

        // Each "%" becomes arithmetic tied to the last operator before it: "100+5%" becomes
        // "100*(1+5*0.01)", which is 105, and "100-5%" becomes "100*(1-5*0.01)".
        while(formula.contains("%")) {
            start = formula.indexOf("%");
            //%より前にある最後の演算子を調べる。なければ処理を抜ける
            bk_formula = formula.substring(0,start);
            bk_formula = bk_formula.replaceAll("-","+");
            bk_formula = bk_formula.replaceAll("\\*","+");
            bk_formula = bk_formula.replaceAll("/","+");
            length = bk_formula.lastIndexOf("+");
            // With no operator before the "%", as in "5%", the loop stops and the "%" stays in the
            // formula sent to the script.
            if(length == -1) break;
            bk_formula = formula.substring(length, length + 1);
            StringBuilder bk_markbs = new StringBuilder();
            bk_markbs.append(formula);
            switch(bk_formula){
                case "+":
                    // The later index, the "%", is replaced first, so the earlier operator index
                    // is still right when it is replaced.
                    bk_markbs = bk_markbs.replace(start, start + 1, "*0.01)");
                    bk_markbs = bk_markbs.replace(length, length + 1, "*(1+");
                    break;
                case "-":
                    bk_markbs = bk_markbs.replace(start, start + 1, "*0.01)");
                    bk_markbs = bk_markbs.replace(length, length + 1, "*(1-");
                    break;
                case "*":
                    // After "*" or "/" only the "%" is replaced: "200*5%" becomes "200*5*(0.01)"
                    // and "200/5%" becomes "200/5/(0.01)".
                    bk_markbs = bk_markbs.replace(start, start + 1, "*(0.01)");
                    break;
                case "/":
                    bk_markbs = bk_markbs.replace(start, start + 1, "/(0.01)");
                    break;
                default:
                    break;
            }
            formula = bk_markbs.toString();
        }
        return formula;
    }

    /**
     * Handles a tap on a cell: in edit mode it inserts the cell's name at the cursor; otherwise it
     * moves the highlight and shows that cell's formula in the display format.
     */
    public void textdo(String a){

        //何かのGrid列をクリックされた時に実行されます。
        //編集フラグがたっている場合には、クリック後の表示を有効化します。
        if((clickgrid != "") && clickgrid != a) {
            if(editflg) {
                //編集フラグがたっている時
                int beginselected =bean.editText.getSelectionStart();  //カーソルの位置
                bean.editText.setText(bean.editText.getText().toString().substring(0, beginselected) + a + bean.editText.getText().toString().substring(beginselected, bean.editText.getText().length()));
                // Cell names are two characters, so the cursor goes just past the inserted name.
                bean.editText.setSelection(beginselected + 2);
            }else{
                //編集フラグが立っていない場合、選択セルを切り替えてそのセルの計算式を表示します
                bean.returnTextview(clickgrid).setBackgroundResource(R.drawable.gridborder);
                bean.returnTextview(a).setBackgroundResource(R.drawable.gridborder2);
                // Formulas are stored in stored form, so they are converted for display before
                // being shown.
                bean.editText.setText(changeFormat1(bean.getForm(a)));
            }
        }
        // During editing, clickgrid stays on the cell whose formula is open, so the equals key
        // saves to that cell and the loop check guards it.
        if(!editflg){
            clickgrid = a;
        }
    }

    /**
     * Adds grouping marks to each number in a stored-form formula and shows the result in display
     * format; terms that hold a cell name are kept as they are.
     */
    public void commaedit(String expression){

        //計算式文字の項ごとに「,」付与してテキストエディットに表示
        String calc = expression;
        String bk_calc = calc;

        //分解（数値分）
        calc = calc.replaceAll("-", "+");
        calc = calc.replaceAll("×", "+");
        calc = calc.replaceAll("÷", "+");
        calc = calc.replaceAll(",", "");
        bk_calc = bk_calc.replaceAll(",", "");

        String[] val = calc.split("\\+");

        // Its size is the number of operators, one for each "+" in calc; e.g. "1234-5×6" gives
        // terms "1234", "5", "6" and operators "-", "×".
        String[] kigou = new String[calc.length() - calc.replace("+", "").length()];

        int d;
        int e = 0;
        int plu = 0;

        // Each operator character is copied from bk_calc at the position found in calc, so the
        // formula can be put back together in order.
        while (calc.indexOf("+", e + 1) != -1) {
            d = calc.indexOf("+", e + 1);
            if (d != -1) {
                kigou[plu] = bk_calc.substring(d, d + 1);
            }
            e = d;
            plu++;
        }

        String ka;
        String formula = "";
        //項にカンマを付与
        for (int i = 0; i < val.length; i++) {
            ka = val[i];
            // A term holding A, B or C is kept unformatted, so cell names such as "A1" are never
            // parsed as numbers.
            if (!(ka.contains("A") || ka.contains("B") || ka.contains("C"))) {
                // Parentheses and "%" split a term into number pieces, and kakko records which
                // mark stood at each split; e.g. "(1234)" becomes "(" then "1,234" then ")".
                if(ka.contains("(") || ka.contains(")") || ka.contains("%")){
                    val[i] = ka.replace("(", ")");
                    val[i] = val[i].replace("%", ")");
                    String[] val2 = val[i].split("\\)");
                    String[] kakko = new String[val[i].length() - val[i].replace(")", "").length()];
                    int d2;
                    int e2 = 0;
                    int plu2 = 0;
                    while (val[i].indexOf(")", e2) != -1) {
                        d2 = val[i].indexOf(")", e2);
                        if (d2 != -1) {
                            kakko[plu2] = ka.substring(d2, d2 + 1);
                        }
                        e2 = d2 + 1;
                        plu2++;
                    }
                    val[i] = "";
                    for (int i2 = 0; i2 < (val2.length); i2++) {
                        // Each non-empty piece must parse as a BigDecimal; otherwise
                        // NumberFormatException stops commaedit before the text is changed.
                        val2[i2] = ((val2[i2].equals(""))? "" : nfNum.format(new BigDecimal(val2[i2])));
                        val[i] = val[i] + val2[i2] + ((kakko.length > i2)? kakko[i2]:"");
                    }
                    //組み立て結果が空の場合は元の項のまま
                    if (val[i].equals("")) val[i] = ka;
                } else {
                    // A term here must not be empty: substring with a negative start throws, which
                    // actionBotton catches.
                    String b = ka.substring(ka.length() - 1, ka.length());
                    if (!b.equals(".")) {
                        // Only the integer part goes through nfNum, so "1234.50" becomes "1,234"
                        // plus ".50", keeping the typed fraction digits that the default number
                        // format would round or trim.
                        if (ka.contains(".")) {
                            String b2 = ka.substring(0, ka.indexOf("."));
                            String b3 = ka.substring(ka.indexOf("."), ka.length());
                            val[i] = nfNum.format(new BigDecimal(b2)) + b3;
                        } else {
                            val[i] = nfNum.format(new BigDecimal(val[i]));
                        }
                    } else {
                        val[i] = nfNum.format(new BigDecimal(val[i])) + ".";
                    }
                }
            }
            String hh = ((kigou.length > i)?kigou[i] :"");
            // Terms and operators are joined again in order; the last term has no operator after
            // it unless the formula ends with one.
            formula = formula + val[i] + hh;
        }

        //最後に加工した計算式をText listに表示
        bean.editText.setText(changeFormat1(formula));

    }

    /**
     * Exposed to the page's script as android.getAnswerFromJS; work is posted through mHandler
     * because bridge calls do not come in on the UI thread.
     */
    @JavascriptInterface
    public void getAnswerFromJS(final String answer,final String cell){
        // UIスレッドで実行
        mHandler.post(new Runnable()  {
            public void run()  {
                // On an "undefined" answer only an error dialog is shown; the formula stays in the
                // edit text and edit mode stays on, so it can be fixed.
                if(answer.equals("undefined")) {
                    alertDlg.setTitle(R.string.alert_error_tittle);
                    alertDlg.setMessage(R.string.alert_error_message);
                    alertDlg.setPositiveButton(R.string.alert_error_positive_button, null);
                    alertDlg.show();
                } else {
                    bean.returnTextview(cell).setText(changeFormat1(answer));
                    bean.editText.setText("");
                    //編集状態を解除し、次のセルへ移動する
                    bean.editLinear.setBackgroundResource(R.drawable.edit);
                    editflg = false;
                    bean.clrbackgroud();
                    // The value shown here is not saved; the saved copy under the cell name plus
                    // "txt" is written when the following allCalc result reaches getAnswerFromJS2.
                    textdo(bean.getNextCell(clickgrid));
                    //再計算
                    allCalc(webView);
                }
            }
        });
    }

    /**
     * Takes the results of allCalc's callEval2 calls; unlike getAnswerFromJS it shows no dialog
     * and does not change the selection or edit mode.
     */
    @JavascriptInterface
    public void getAnswerFromJS2(final String answer,final String cell){
        // UIスレッドで実行
        mHandler.post(new Runnable()  {
            public void run()  {
                if(!answer.equals("undefined")){
                    bean.returnTextview(cell).setText(changeFormat1(answer));
                    // The answer is saved as received and converted only for display, so the saved
                    // value does not depend on the display format.
                    saveXml(cell+"txt", answer);
                }
            }
        });
    }

    /**
     * One key per cell holds the formula in stored form, and the cell name plus "txt" holds its
     * last value.
     */
    private void saveXml(String key, String value){

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putString(key, value).commit();
    }

    /**
     * Empties both keys of all fifteen cells, each with its own commit.
     */
    private void clrXml(){

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putString("A1", "").commit();
        sp.edit().putString("A2", "").commit();
        sp.edit().putString("A3", "").commit();
        sp.edit().putString("A4", "").commit();
        sp.edit().putString("A5", "").commit();
        sp.edit().putString("B1", "").commit();
        sp.edit().putString("B2", "").commit();
        sp.edit().putString("B3", "").commit();
        sp.edit().putString("B4", "").commit();
        sp.edit().putString("B5", "").commit();
        sp.edit().putString("C1", "").commit();
        sp.edit().putString("C2", "").commit();
        sp.edit().putString("C3", "").commit();
        sp.edit().putString("C4", "").commit();
        sp.edit().putString("C5", "").commit();
        sp.edit().putString("A1txt", "").commit();
        sp.edit().putString("A2txt", "").commit();
        sp.edit().putString("A3txt", "").commit();
        sp.edit().putString("A4txt", "").commit();
        sp.edit().putString("A5txt", "").commit();
        sp.edit().putString("B1txt", "").commit();
        sp.edit().putString("B2txt", "").commit();
        sp.edit().putString("B3txt", "").commit();
        sp.edit().putString("B4txt", "").commit();
        sp.edit().putString("B5txt", "").commit();
        sp.edit().putString("C1txt", "").commit();
        sp.edit().putString("C2txt", "").commit();
        sp.edit().putString("C3txt", "").commit();
        sp.edit().putString("C4txt", "").commit();
        sp.edit().putString("C5txt", "").commit();

    }

    /**
     * A missing key gives null, which becomes "" so bean and the cell views never hold null.
     */
    private void loadXml(){

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        bean.setForm("A1", (sp.getString("A1", null))==null ? "" : sp.getString("A1", null));
        bean.setForm("A2", (sp.getString("A2", null))==null ? "" : sp.getString("A2", null));
        bean.setForm("A3", (sp.getString("A3", null))==null ? "" : sp.getString("A3", null));
        bean.setForm("A4", (sp.getString("A4", null))==null ? "" : sp.getString("A4", null));
        bean.setForm("A5", (sp.getString("A5", null))==null ? "" : sp.getString("A5", null));
        bean.setForm("B1", (sp.getString("B1", null))==null ? "" : sp.getString("B1", null));
        bean.setForm("B2", (sp.getString("B2", null))==null ? "" : sp.getString("B2", null));
        bean.setForm("B3", (sp.getString("B3", null))==null ? "" : sp.getString("B3", null));
        bean.setForm("B4", (sp.getString("B4", null))==null ? "" : sp.getString("B4", null));
        bean.setForm("B5", (sp.getString("B5", null))==null ? "" : sp.getString("B5", null));
        bean.setForm("C1", (sp.getString("C1", null))==null ? "" : sp.getString("C1", null));
        bean.setForm("C2", (sp.getString("C2", null))==null ? "" : sp.getString("C2", null));
        bean.setForm("C3", (sp.getString("C3", null))==null ? "" : sp.getString("C3", null));
        bean.setForm("C4", (sp.getString("C4", null))==null ? "" : sp.getString("C4", null));
        bean.setForm("C5", (sp.getString("C5", null))==null ? "" : sp.getString("C5", null));
        // Saved values are shown as stored, without changeFormat1.
        bean.returnTextview("A1").setText((sp.getString("A1txt", null))==null ? "" : sp.getString("A1txt", null));
        bean.returnTextview("A2").setText((sp.getString("A2txt", null))==null ? "" : sp.getString("A2txt", null));
        bean.returnTextview("A3").setText((sp.getString("A3txt", null))==null ? "" : sp.getString("A3txt", null));
        bean.returnTextview("A4").setText((sp.getString("A4txt", null))==null ? "" : sp.getString("A4txt", null));
        bean.returnTextview("A5").setText((sp.getString("A5txt", null))==null ? "" : sp.getString("A5txt", null));
        bean.returnTextview("B1").setText((sp.getString("B1txt", null))==null ? "" : sp.getString("B1txt", null));
        bean.returnTextview("B2").setText((sp.getString("B2txt", null))==null ? "" : sp.getString("B2txt", null));
        bean.returnTextview("B3").setText((sp.getString("B3txt", null))==null ? "" : sp.getString("B3txt", null));
        bean.returnTextview("B4").setText((sp.getString("B4txt", null))==null ? "" : sp.getString("B4txt", null));
        bean.returnTextview("B5").setText((sp.getString("B5txt", null))==null ? "" : sp.getString("B5txt", null));
        bean.returnTextview("C1").setText((sp.getString("C1txt", null))==null ? "" : sp.getString("C1txt", null));
        bean.returnTextview("C2").setText((sp.getString("C2txt", null))==null ? "" : sp.getString("C2txt", null));
        bean.returnTextview("C3").setText((sp.getString("C3txt", null))==null ? "" : sp.getString("C3txt", null));
        bean.returnTextview("C4").setText((sp.getString("C4txt", null))==null ? "" : sp.getString("C4txt", null));
        bean.returnTextview("C5").setText((sp.getString("C5txt", null))==null ? "" : sp.getString("C5txt", null));
    }

    /**
     * Turns stored form into the display format; e.g. "1,234.5" shows as "1 234,5" in format 1,
     * "1.234,5" in format 2 and "1'234.5" in format 3; null gives "".
     */
    public String changeFormat1(String data){

        if(data == null){
            return "";
        }else {
            switch (format_no) {
                case "1":
                    data = data.replaceAll("\\,", " ");
                    data = data.replaceAll("\\.", ",");
                    break;
                case "2":
                    // Spaces are used as a stand-by mark so "," and "." can swap: "1,234.5" goes
                    // to "1 234.5", then "1 234,5", then "1.234,5".
                    data = data.replaceAll("\\,", " ");
                    data = data.replaceAll("\\.", ",");
                    data = data.replaceAll(" ", ".");
                    break;
                case "3":
                    data = data.replaceAll("\\,", "'");
                    break;
                case "0":
                default:
                    break;
            }
            return data;
        }
    }

    /**
     * Reverses changeFormat1 back into stored form; data must not be null, since replaceAll is
     * called on it directly.
     */
    public String changeFormat2(String data){

        switch (format_no){
            case "1":
                // Format 1: "1 234,5" goes to "1 234.5" and then to "1,234.5".
                data = data.replaceAll("\\,", ".");
                data = data.replaceAll(" ", ",");
                break;
            case "2":
                // Format 2: "1.234,5" goes to "1 234,5", then "1 234.5", then "1,234.5", with the
                // space again used to swap the two marks.
                data = data.replaceAll("\\.", " ");
                data = data.replaceAll("\\,", ".");
                data = data.replaceAll(" ", ",");
                break;
            case "3":
                data = data.replaceAll("\\'", ",");
                break;
            case "0":
            default:
                break;
        }
        return data;
    }

    /**
     * Reads the format and theme choices, tells bean the previous and current format numbers, sets
     * the decimal key's label and recalculates all cells so values show in the chosen format.
     */
    public void setSetting(){
        // Format, Themeの設定値を保持
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        format_no = sp.getString("formats_list", "");
        theme_no = sp.getString("themes_list", "");

        // On the first run nothing is stored yet, so the current format is saved as the previous
        // one and bean gets the same number twice.
        if((sp.getString("before_format_no", null))==null){
            sp.edit().putString("before_format_no",format_no).commit();}
        bean.setFormat(sp.getString("before_format_no",null), format_no);
        // The current format is stored as the previous one, so a later call with no settings
        // change passes two equal numbers.
        sp.edit().putString("before_format_no",format_no).commit();

        // Formatの設定に合わせてボタンの表示文字を変更
        switch (format_no){
            // The decimal key shows the display decimal mark: "." for formats 0 and 3, "," for
            // formats 1 and 2, and it keeps its label for other values.
            case "0":
                bean.btncomma.setText(".");break;
            case "1":
                bean.btncomma.setText(",");break;
            case "2":
                bean.btncomma.setText(",");break;
            case "3":
                bean.btncomma.setText(".");break;
            default:
                break;
        }
        // すべてのセルの結果を再計算
        allCalc(webView);
    }
}
