/*
 * Drives MainActivity end to end through Launcher: each test seeds or reads the default
 * SharedPreferences, opens the activity, replays taps written as view ids, and checks cell texts,
 * the formula box, the cursor, stored keys, the selected cell in MainActivity.clickgrid and the
 * latest dialog title. A cell is stored under two keys: its formula under the cell name and its
 * shown value under the name plus txt.
 */
package com.example.tatsunori.gridcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    Launcher phone = new Launcher();

    SharedPreferences saved() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    int cursor() {
        return ((EditText) phone.view("edit")).getSelectionStart();
    }

    String dialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void startShowsSavedCellsAndSelectsA1() {
        // B2 holds formula 1+2 and shown value 3; opening shows the value, loads the formula and
        // selects A1.
        saved().edit().putString("B2", "1+2").putString("B2txt", "3").commit();
        phone.open();
        assertEquals("3", phone.text("textB2"));
        assertEquals("1+2", phone.main.get().bean.getForm("B2"));
        assertEquals("A1", MainActivity.clickgrid);
    }

    @Test
    public void tappingACellSelectsItAndShowsItsFormula() {
        saved().edit().putString("B2", "1+2").commit();
        phone.open();
        phone.play("textB2");
        assertEquals("B2", MainActivity.clickgrid);
        assertEquals("1+2", phone.text("edit"));
    }

    @Test
    public void keypadGroupsNumbersRefusesOperatorsMovesAndDeletes() {
        phone.open();
        // The leading plus is refused on an empty formula, and so is the cross right after plus;
        // digits are grouped as typed, so 1234 shows as 1,234.
        phone.play("buttonplus button1 button2 button3 button4 buttonplus buttoncross");
        assertEquals("1,234+", phone.text("edit"));
        // Positions count the comma. Four left moves from the end of 1,234+ (index 6) stop at 1,
        // after the first digit, and one right move then reaches 3.
        phone.play("buttonlhutogo buttonlhutogo buttonlhutogo buttonlhutogo");
        assertEquals(1, cursor());
        phone.play("buttonrhutogo");
        assertEquals(3, cursor());
        // The two backspaces remove + and 4, leaving 123 with no grouping comma.
        phone.play("buttonrhutogo buttonrhutogo buttonrhutogo buttonbk buttonbk");
        assertEquals("123", phone.text("edit"));
        phone.play("long:buttonbk");
        assertEquals("", phone.text("edit"));
    }

    @Test
    public void equalsComputesTheCellAndMovesOn() {
        phone.open();
        // Equals writes the result into the selected A1, saves the formula as typed (comma
        // included) and selects A2.
        phone.play("button1 button2 button3 button4 buttonplus button5 buttonecol");
        assertEquals("1,239", phone.text("textA1"));
        assertEquals("A2", MainActivity.clickgrid);
        assertEquals("1,234+5", saved().getString("A1", null));
        // The percent key makes 10 a percentage of 200, so 200+20 gives 220.
        phone.play("button2 button0 button0 buttonplus button1 button0 buttonper buttonecol");
        assertEquals("220", phone.text("textA2"));
        // Clearing A1's formula and pressing equals empties the cell and stores an empty string
        // rather than removing the key.
        phone.play("textA1 long:buttonbk buttonecol");
        assertEquals("", phone.text("textA1"));
        assertEquals("", saved().getString("A1", null));
        // 5×( cannot be evaluated: an Error dialog appears and A2 keeps 220.
        phone.play("long:buttonbk button5 buttoncross buttonlkakko buttonecol");
        assertEquals("Error", dialogTitle());
        assertEquals("220", phone.text("textA2"));
    }

    @Test
    public void referencesAreRecalculatedAndLoopsRefused() {
        phone.open();
        // Tapping edit and then a cell adds a reference to that cell: A2 becomes A1+1 = 6, then B1
        // refers to A2.
        phone.play("button5 buttonecol edit textA1 buttonplus button1 buttonecol textB1 edit textA2 buttonecol");
        assertEquals("6", phone.text("textA2"));
        phone.play("textA1 long:buttonbk button1 button0 buttonecol");
        // Changing A1 to 10 recomputes A2 to 11 and, through A2, B1.
        assertEquals("11", phone.text("textA2"));
        assertEquals("11", phone.text("textB1"));
        // A1 referring to A2, which already refers to A1, is refused; A1 keeps 10 both saved and
        // in memory.
        phone.play("textA1 long:buttonbk edit textA2 buttonecol");
        assertEquals("Circular reference", dialogTitle());
        assertEquals("10", saved().getString("A1", null));
        assertEquals("10", phone.main.get().bean.getForm("A1"));
    }

    @Test
    public void loopFoundOnALaterExpansionIsNotSaved() {
        phone.open();
        // Builds A1 = 5, A2 = A1 and A3 = A2, so making A1 refer to A3 closes a loop that is only
        // found two references deep.
        phone.play("button5 buttonecol edit textA1 buttonecol edit textA2 buttonecol");
        phone.play("textA1 long:buttonbk edit textA3 buttonecol");
        assertEquals("Circular reference", dialogTitle());
        assertEquals("5", saved().getString("A1", null));
    }

    @Test
    public void allClearEmptiesCellsFormulasAndSavedData() {
        saved().edit().putString("A1", "5").putString("A1txt", "5").commit();
        phone.open();
        // The half-typed 7 is dropped along with all cell text, formulas and both saved keys of
        // A1.
        phone.play("button7 buttonallclr");
        assertEquals("", phone.text("textA1"));
        assertEquals("", phone.text("edit"));
        assertEquals("", phone.main.get().bean.getForm("A1"));
        assertEquals("", saved().getString("A1", null));
        assertEquals("", saved().getString("A1txt", null));
    }

    @Test
    public void cellsAreKeptAcrossARestart() {
        phone.open();
        phone.play("button1 button2 button3 button4 buttonplus button5 buttonecol restart textA2 textA1");
        assertEquals("1,239", phone.text("textA1"));
        assertEquals("1,234+5", phone.text("edit"));
    }

    @Test
    public void settingsButtonOpensTheSettingsScreen() {
        phone.open();
        phone.play("buttonset");
        assertTrue(phone.settings.get() instanceof SettingsActivity);
    }

    @Test
    public void chosenFormatShowsInCellsAndDecimalKey() {
        phone.open();
        phone.play("button1 button2 button3 button4 buttoncomma button5 buttonecol");
        assertEquals("1,234.5", phone.text("textA1"));
        // Entry 2 of formats_list swaps the separators, and after back the cells and the decimal
        // key show the new ones at once.
        phone.play("buttonset formats_list=2 back");
        assertNull(phone.settings);
        assertEquals("1.234,5", phone.text("textA1"));
        assertEquals(",", phone.text("buttoncomma"));
        phone.play("restart");
        assertEquals("1.234,5", phone.text("textA1"));
        assertEquals(",", phone.text("buttoncomma"));
    }
}
