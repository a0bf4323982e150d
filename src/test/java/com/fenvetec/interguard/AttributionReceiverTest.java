/*
 * Robolectric tests of the install-referrer broadcast: each utm_source in the URL-encoded referrer
 * is expected as an event named after it and as the saved referral.
 */
package com.fenvetec.interguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.c.al;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AttributionReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void installFrom(String referrer) {
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        // Idling the main looper delivers the queued broadcast before the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachUtmSourceIsSavedAndLogged() {
        // Decodes to utm_source=fb&utm_medium=cpc&UTM_SOURCE=ads: the key matches regardless of
        // case, both sources become fb_InstallOrUpgrade and ads_InstallOrUpgrade in order, and
        // ads, saved last, stays as the referral.
        installFrom("utm_source%3Dfb%26utm_medium%3Dcpc%26UTM_SOURCE%3Dads");
        assertEquals(Arrays.asList("fb_InstallOrUpgrade", "ads_InstallOrUpgrade"), al.a(context).m().names);
        assertEquals("ads", new LoginPreferences(context).getString("Referral"));
    }

    @Test
    public void emptyOrMalformedReferrersLogNothing() {
        installFrom("");
        installFrom("utm_source=");
        // %zz is not a valid escape, so this referrer cannot be decoded.
        installFrom("utm_source%zzfb");
        assertTrue(al.a(context).m().names.isEmpty());
    }
}
