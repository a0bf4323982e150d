/*
 * Wraps one private SharedPreferences file for typed reads and writes of flags, the remembered
 * sign-in and the referral. Each write uses apply(), so the value is readable at once while the
 * disk write runs in the background.
 */
package com.fenvetec.interguard;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings: launch flags, the remembered sign-in and the install referral.
 */
public class LoginPreferences {
    private final SharedPreferences preferences;

    public LoginPreferences(Context context) {
        preferences = context.getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Each call replaces the stored referral, so with several sources only the last one saved
     * remains.
     */
    public void saveReferral(String source) {
        preferences.edit().putString("Referral", source).apply();
    }

    public boolean getBoolean(String key) {
        return getBooleanOrDefault(key, false);
    }

    public boolean getBooleanOrDefault(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * A missing key reads as the empty string, never null.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    // A null e-mail or password removes the saved one
    public void saveCredentials(boolean rememberMe, String email, String reversedPassword) {
        // All three values share one editor, so one apply() writes them together.
        preferences.edit()
                .putBoolean("RememberMe", rememberMe)
                .putString("Email", email)
                .putString("ReversedPassword", reversedPassword)
                .apply();
    }
}
