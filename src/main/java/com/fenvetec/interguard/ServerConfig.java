package com.fenvetec.interguard;

/**
 * Addresses of the monitoring web site.
 */
public class ServerConfig {
    private static final String BASE_URL = "https://www.monitoring.example/";

    public static String getBaseUrl() {
        return BASE_URL;
    }

    public static String getLoginPath() {
        return "login";
    }

    // The page that the site opens after a successful sign-in
    public static String getLogonsPath() {
        return "logons";
    }

    public static String getLoginUrl() {
        return getBaseUrl() + getLoginPath();
    }

    public static String getForgotPasswordUrl() {
        return getBaseUrl() + "forgotpassword";
    }
}
