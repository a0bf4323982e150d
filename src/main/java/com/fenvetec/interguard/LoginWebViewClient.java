package com.fenvetec.interguard;

import android.webkit.WebViewClient;

/**
 * The WebViewClient of the site's pages; MainActivity overrides its callbacks.
 */
public class LoginWebViewClient extends WebViewClient {
}
