/*
 * Asks whether the user already has an account. Yes starts MainActivity with the DisplayLogin
 * extra for a result, and No opens the site URL in an external viewer while this screen stays
 * open. A successful login result is passed up to this activity's own caller as RESULT_OK, and the
 * activity then finishes.
 */
package com.fenvetec.interguard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Register or login to account step
 */

public class AccountCheck extends android.support.v7.app.AppCompatActivity {
    /**
     * Read once when the activity is constructed, so later changes to ServerConfig are not seen
     * here.
     */
    private String siteUrl = ServerConfig.getBaseUrl();
    /**
     * Ties the launch in onCreate to the check in onActivityResult.
     */
    private final int LOGIN_REQUEST_ID = 1896;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == LOGIN_REQUEST_ID ) {
            // A cancelled login, or a result without data, leaves this screen open so the user can
            // choose again.
            if (resultCode == RESULT_OK && data!=null ) {
                // The login's data is not forwarded: the caller receives an empty Intent.
                setResult(RESULT_OK, new Intent());
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_check);
        final LinearLayout btnNo = findViewById(R.id.btn_no);
        LinearLayout btnYes = findViewById(R.id.btn_yes);

        btnYes.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent loginIntent = new Intent(AccountCheck.this, MainActivity.class);
                loginIntent.putExtra("DisplayLogin", true);
                startActivityForResult(loginIntent, LOGIN_REQUEST_ID);
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(siteUrl));
                startActivity(intent);
            }
        });
    }
}
