/*
 * Robolectric tests of the launch screen's branch on the IsFirstLaunch preference: unset, it
 * starts AccountCheck for a result and stays open; false, it starts MainActivity with the login
 * shown and finishes at once.
 */
package com.fenvetec.interguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DeviceConfirmTest {
    @Test
    public void firstLaunchAsksForTheAccountAndFinishesOnItsAnswer() {
        DeviceConfirm activity = Robolectric.buildActivity(DeviceConfirm.class).setup().get();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AccountCheck.class.getName(), started.intent.getComponent().getClassName());
        assertFalse(activity.isFinishing());

        // Any answer, even a cancel with null data, finishes the screen.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterLaunchOpensTheLogin() {
        // The flag must be saved before the activity is built, because the launch choice is made
        // during setup().
        new LoginPreferences(RuntimeEnvironment.getApplication()).setBoolean("IsFirstLaunch", false);
        DeviceConfirm activity = Robolectric.buildActivity(DeviceConfirm.class).setup().get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("DisplayLogin", false));
        assertTrue(activity.isFinishing());
    }
}
