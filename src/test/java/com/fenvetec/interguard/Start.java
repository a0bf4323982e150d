/*
 * Opens the app's launcher activity under Robolectric, then keeps building each activity the
 * current one starts, and prints the visible text of the last one on a single line. The `print`
 * method walks that activity's view tree depth-first into a shared builder.
 */
package com.fenvetec.interguard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: opens the manifest's launcher activity under Robolectric, follows the
 * activities that it starts and prints the screen that it reaches. Surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        // The loop stops once the newest activity starts nothing, or starts an intent with no
        // component. For example, if launcher A starts B and B starts nothing, B is printed.
        while (intent != null && intent.getComponent() != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // `setup()` moves the activity through create, start and resume, so any
            // `startActivity` call made there is recorded for the next step.
            activity = Robolectric.buildActivity(type, intent).setup().get();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        StringBuilder screen = new StringBuilder(activity.getClass().getSimpleName() + ":");
        print(activity.getWindow().getDecorView(), screen);
        System.out.println(screen);
    }

    private static void print(View view, StringBuilder screen) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so the output reads like "MainActivity: [Title] [OK]", in tree
        // order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
