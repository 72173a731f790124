/*
 * Launches MainActivity under Robolectric against the local API server, then launches each
 * activity MainActivity started, and prints the visible texts of each such screen, of each dialog
 * still showing and of each bottom-navigation tab in turn. Between steps it sleeps so background
 * answers can arrive, then runs the main looper to idle. Output goes to standard out and nothing
 * is asserted.
 */
package com.galberex.cn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galberex.cn.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the API stand-in, launches MainActivity under Robolectric as
 * Android would, and prints the texts of the visible views of the first screens.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("API stand-in: " + server.baseUrl());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // waitFor with an always-true condition just runs the main looper to idle once, delivering
        // whatever answers arrived during the sleep.
        Thread.sleep(500);
        waitFor(() -> true);
        Intent next;
        // Each intent is taken off MainActivity's queue once; activities started by the launched
        // screens are not followed.
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            Class<?> type = Class.forName(next.getComponent().getClassName());
            // Skips components that are not activities, and classes in the com.yanzhenjie package.
            if (!Activity.class.isAssignableFrom(type) || type.getName().startsWith("com.yanzhenjie")) {
                continue;
            }
            Activity started = Robolectric.buildActivity(type.asSubclass(Activity.class), next).setup().get();
            Thread.sleep(500);
            waitFor(() -> true);
            print(started.getClass().getSimpleName(), started.getWindow().getDecorView());
        }
        // Every dialog shown so far is listed, but only those still showing are printed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                print("dialog", dialog.getWindow().getDecorView());
            }
        }
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        for (int i = 0; i < navigation.getMenu().size(); i++) {
            navigation.setSelectedItemId(navigation.getMenu().getItem(i).getItemId());
            Thread.sleep(500);
            waitFor(() -> true);
            print("MainActivity / " + navigation.getMenu().getItem(i).getTitle(), main.getWindow().getDecorView());
        }
    }

    private static void print(String screen, View root) {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + screen + " ==" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Line breaks become spaces so each text prints on a single indented line.
            texts.append("\n  ").append(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
