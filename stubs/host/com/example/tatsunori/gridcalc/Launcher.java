// The start: Robolectric is the Android host here, and this plays the phone. It opens MainActivity
// as the launcher does, then for each word of -Dtaps: a view id taps that view, long:ID long-presses
// it, restart closes the app and opens it again, formats_list=N picks entry N on the settings
// screen and back returns from it. It lets the app's queued work run after each step and prints
// the screen at the end.
package com.example.tatsunori.gridcalc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    ActivityController<MainActivity> main;
    ActivityController<SettingsActivity> settings;
    Intent settingsIntent;

    @Test
    public void start() {
        open();
        play(System.getProperty("taps", ""));
        System.out.println(screen());
    }

    void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void play(String taps) {
        for (String word : taps.trim().split("\\s+")) {
            if (word.isEmpty()) {
                continue;
            } else if (word.equals("restart")) {
                main.pause().stop().destroy();
                open();
            } else if (word.equals("back")) {
                settings.pause().stop().destroy();
                settings = null;
                // On a device MainActivity would also be restarted and resumed on return. Here
                // only its result callback runs, with RESULT_CANCELED, the code that back gives.
                shadowOf(main.get()).receiveResult(settingsIntent, Activity.RESULT_CANCELED, null);
            } else if (word.startsWith("formats_list=")) {
                formats().setValueIndex(Integer.parseInt(word.substring("formats_list=".length())));
            } else if (word.startsWith("long:")) {
                view(word.substring("long:".length())).performLongClick();
            } else {
                view(word).performClick();
                // Unlike on a phone, opening settings leaves MainActivity resumed: it is never
                // paused or stopped while SettingsActivity is in front.
                Intent started = shadowOf(main.get()).getNextStartedActivity();
                if (started != null) {
                    settingsIntent = started;
                    settings = Robolectric.buildActivity(SettingsActivity.class, started).setup();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    ListPreference formats() {
        return (ListPreference) settings.get().findPreference("formats_list");
    }

    View view(String id) {
        MainActivity activity = main.get();
        View view = activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
        if (view == null) {
            throw new IllegalArgumentException("no view " + id);
        }
        return view;
    }

    String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    String screen() {
        StringBuilder screen = new StringBuilder();
        for (String row : new String[] {"00", "1", "2", "3", "4", "5"}) {
            screen.append(String.format("%-3s", text("text" + row)));
            for (String column : new String[] {"A", "B", "C"}) {
                screen.append(String.format("|%14s", text(row.equals("00") ? "text" + column : "text" + column + row)));
            }
            screen.append('\n');
        }
        EditText edit = (EditText) view("edit");
        StringBuilder formula = new StringBuilder(edit.getText()).insert(edit.getSelectionStart(), '|');
        screen.append("formula: ").append(formula).append('\n');
        screen.append("decimal key: ").append(text("buttoncomma")).append('\n');
        screen.append("selected: ").append(MainActivity.clickgrid).append('\n');
        screen.append("front: ").append(settings == null ? "MainActivity" : "SettingsActivity, formats_list = "
                + formats().getValue()).append('\n');
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            screen.append("dialog: ").append(shadowOf(dialog).getTitle()).append(" / ")
                    .append(shadowOf(dialog).getMessage()).append('\n');
        }
        return screen.toString();
    }
}
