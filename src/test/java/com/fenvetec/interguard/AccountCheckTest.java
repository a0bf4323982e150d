/*
 * Robolectric tests of the two answers on AccountCheck: yes starts MainActivity for a result with
 * the login shown, while no opens the site's base address in a browser and keeps the screen open.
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
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountCheckTest {
    @Test
    public void yesOpensTheLoginAndPassesItsAnswerBack() {
        AccountCheck activity = Robolectric.buildActivity(AccountCheck.class).setup().get();
        activity.findViewById(R.id.btn_yes).performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(started.intent.getBooleanExtra("DisplayLogin", false));
        // The replies below are sent to this same started intent, so they match the request code
        // checked here.
        assertEquals(1896, started.requestCode);

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent());
        // A cancelled answer leaves the screen open; only RESULT_OK is copied to its own result
        // and finishes it.
        assertFalse(activity.isFinishing());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noOpensTheSiteInABrowser() {
        AccountCheck activity = Robolectric.buildActivity(AccountCheck.class).setup().get();
        activity.findViewById(R.id.btn_no).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        // The base URL goes out as the data of a plain VIEW intent, leaving the choice of app to
        // the system.
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(ServerConfig.getBaseUrl(), started.getDataString());
        assertFalse(activity.isFinishing());
    }
}
