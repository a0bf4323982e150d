/*
 * Routes startup by the stored IsFirstLaunch flag, which counts as true when it is missing. A
 * returning user goes straight to the MainActivity login, and this activity finishes. Otherwise
 * AccountCheck is started for a result.
 */
package com.fenvetec.interguard;

import android.content.Intent;
import android.os.Bundle;

public class DeviceConfirm extends android.support.v7.app.AppCompatActivity {

    private final int ACCOUNT_CHECK_REQUEST_ID = 7854;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result from AccountCheck, whether success or cancel, closes this activity.
        if (requestCode == ACCOUNT_CHECK_REQUEST_ID) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LoginPreferences loginPrefs = new LoginPreferences(getApplicationContext());
        if (!loginPrefs.getBooleanOrDefault("IsFirstLaunch", true)) {
            Intent loginIntent = new Intent(DeviceConfirm.this, MainActivity.class);
            loginIntent.putExtra("DisplayLogin", true);
            startActivity(loginIntent);
            finish();
        } else {
            startActivityForResult(new Intent(this, AccountCheck.class), ACCOUNT_CHECK_REQUEST_ID);
        }
    }
}
