/*
 * Hosts the web portal in a WebView and lays native login, splash, error and retry panels over it.
 * A login fills the gologin.html asset template with the login URL and HTML-escaped credentials
 * and loads it into the WebView. The WebViewClient callbacks then inspect each page URL to show or
 * hide the login form, and they save the credentials once the post-login page finishes after a
 * manual login. Shared flags (loginInProgress, initialLoad, lostPasswordPageLoading,
 * clearingFields) carry state between the button handlers and those callbacks. Downloads are
 * parked in fields until storage permission is settled.
 */
package com.fenvetec.interguard;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.PermissionRequest;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implements View.OnClickListener so the login button and the lost-password text share one onClick
 * dispatcher.
 */
public class MainActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {

    private WebView webView;
    CheckBox rememberMeCheckBox;
    SwipeRefreshLayout swipeRefreshLayout;
    ProgressBar progressBar;
    /**
     * Exposed to page JavaScript in initWebView under the name WebWatcherAnalyticsInterface.
     */
    AnalyticsBridge analyticsInterface;

    TextView errorText;
    LinearLayout loginLayout;
    // Login Modal Elements
    TextView lostPasswordText;
    EditText emailInput;
    EditText passwordInput;
    Button loginButton;

    // Error Modal Elements
    LinearLayout errorLayout;

    /**
     * Process-wide CookieManager singleton, set in initWebView; showLoginScreen wipes its cookies
     * when Remember Me is not stored.
     */
    CookieManager cookieManager;
    /**
     * Credentials of the latest login attempt, kept so onPageFinished can persist them once the
     * post-login page arrives.
     */
    private String savedEmail;
    private String savedPassword;
    TextView userNameError;
    TextView passwordError;

    /**
     * True until the first onPageFinished; showErrorLayout uses it to choose between the full
     * error panel, whose OK button logs in again, and the smaller retry panel.
     */
    boolean initialLoad = true;

    /**
     * Non-cancelable spinner dialog, created in initProgressDialog, which is the last init step in
     * onCreate; showProgress and hideProgress check it for null.
     */
    private Dialog progressDialog;
    RelativeLayout retryErrorLayout;
    RelativeLayout splashLayout;
    /**
     * These five fields copy the last onDownloadStart arguments so onRequestPermissionsResult can
     * resume the download after the permission result arrives.
     */
    String downloadUrl;
    String downloadUserAgent;
    String downloadContentDisposition;
    String downloadMimeType;
    long downloadContentLength;
    /**
     * Matched against the very end of the URL by isDownloadableFile, case-sensitively:
     * "report.pdf" matches but "report.PDF" does not.
     */
    String[] downloadableExtensions = { ".doc",
            ".docx", ".xls", ".xlsx", ".ppt", ".pps", ".wp",
            ".txt", ".rtf", ".pdf", ".gif", ".jpg", ".htm",
            ".html", ".sea", ".exe", ".vbs" };

    /**
     * False marks a manual login, so onPageFinished saves credentials on the post-login page; true
     * marks an automatic login from stored credentials, or a form login that fell back to the
     * login page, and skips that save.
     */
    Boolean loginInProgress = false;
    /**
     * Set when the forgot-password page is opened; onBackPressed uses it to bring the login form
     * back instead of finishing the activity.
     */
    Boolean lostPasswordRequested = false;
    /**
     * Raised while the fields are cleared in code so the text watchers do not flag the emptied
     * fields as errors.
     */
    Boolean clearingFields = false;

    /**
     * Reads the whole asset into a String using the platform default charset; on IOException it
     * logs and returns "", so loginWithCredentials would then load an empty page.
     */
    private String readAsset(String assetName) {
        String fileAsString = "";

        try {
            InputStream fileIn = getAssets().open(assetName);
            byte[] fileData = new byte[fileIn.available()];
            fileIn.read(fileData);
            fileIn.close();
            fileAsString = new String(fileData);
        } catch (IOException e) {
            NetworkUtils.logMessage(String.valueOf(e));
        }

        return fileAsString;
    }

    /**
     * Posts to the main looper because the Handler is created on the UI thread; after the delay it
     * hides the retry panel and dismisses the dialog, whether or not the reload has finished.
     */
    private void dismissErrorAfterDelay(final long delay) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                retryErrorLayout.setVisibility(View.GONE);
                progressDialog.dismiss();
            }
        }, delay);
    }

    /**
     * Called from onPageStarted for every page start. Matching the listed host prefixes, mailto:
     * or tel: stops the WebView load and hands the URL to another app with VIEW, SENDTO or DIAL.
     * It sets DoReload so onResume reloads the page on return. Any other URL is left alone.
     */
    private void handleExternalUrl(WebView view, String url) {
        final LoginPreferences loginPreferences = new LoginPreferences(getApplicationContext());
        Intent intent;
        if (url.startsWith("https://www.product-one.example") ||
                url.startsWith("http://www.product-one.example") ||
                url.startsWith("https://ticket.vendor.example") ||
                url.startsWith("https://portal.vendor.example") ||
                url.startsWith("https://product-two.example") ||
                url.startsWith("https://www.product-two.example")) {
            view.stopLoading();
            loginPreferences.setBoolean("DoReload", true);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } else if (url.startsWith("mailto:")) {
            view.stopLoading();
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            startActivity(intent);
            loginPreferences.setBoolean("DoReload", true);
        } else if (url.startsWith("tel:")) {
            view.stopLoading();
            loginPreferences.setBoolean("DoReload", true);
            intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }

    /**
     * Replaces three placeholder tokens in the template. The login URL goes in as is, while the
     * username and password are HTML-escaped so quotes or angle brackets cannot break the markup;
     * a password a"b becomes a&quot;b. The result is loaded as inline data, and the page callbacks
     * follow the navigation that comes after.
     */
    private void loginWithCredentials(String email, String password) {
        savedEmail = email;
        savedPassword = password;

        String loginResource = readAsset("gologin.html");
        loginResource = loginResource.replace("webwatcher_loginurl", ServerConfig.getLoginUrl());
        loginResource = loginResource.replace("webwatcher_username", TextUtils.htmlEncode(savedEmail));
        loginResource = loginResource.replace("webwatcher_password", TextUtils.htmlEncode(savedPassword));

        webView.loadData(loginResource, "text/html", "utf-8");
    }
    /**
     * Acts only when the URL, user agent and MIME type are non-empty and the length is non-zero;
     * otherwise it silently does nothing, while an unknown length of -1 still passes. The
     * WebView's cookies and user agent are copied onto the request so the download uses the same
     * session. The file name is guessed from the URL, disposition and MIME type, the file is saved
     * under the public Downloads folder, and the page is then reloaded.
     */
    private void downloadFile(final String url, final String userAgent, final String contentDisposition, final String mimeType, final long contentLength) {
        try {
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(userAgent)
                    && !TextUtils.isEmpty(mimeType) && contentLength != 0) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setMimeType(mimeType);
                String cookies = CookieManager.getInstance().getCookie(url);
                request.addRequestHeader("cookie", cookies);
                request.addRequestHeader("User-Agent", userAgent);
                request.setDescription("Downloading file...");
                request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType));
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS,
                        URLUtil.guessFileName(url, contentDisposition, mimeType));
                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                dm.enqueue(request);
                Toast.makeText(getApplicationContext(), "Downloading...", Toast.LENGTH_LONG).show();
                webView.reload();

            }
        } catch (Exception ex) {
            NetworkUtils.logMessage("DownloadFile : " + ex.getMessage());
        }
    }
    /**
     * The flag picks the indicator: true shows only the thin horizontal bar, false shows the modal
     * dialog. onPageStarted passes false for the login URL, non-http pages and the first
     * forgot-password start. The isFinishing check avoids showing a dialog on an activity that is
     * closing.
     */
    private void showProgress(boolean isRetry) {
        try {
            if (isRetry) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                if (progressDialog != null && !MainActivity.this.isFinishing()) {
                    progressDialog.show();
                }
            }
        } catch (Exception ex) {
            NetworkUtils.logMessage(ex.getMessage());
        }
    }
    private boolean isPostLoginUrl(String url) {
        String currentUrl = url.toLowerCase();
        String baseUrl = ServerConfig.getBaseUrl().toLowerCase();
        String logonsUrl = ServerConfig.getLogonsPath().toLowerCase();
        return currentUrl.startsWith(baseUrl) && (currentUrl.endsWith(logonsUrl) || currentUrl.endsWith(logonsUrl + "#"));
    }

    /**
     * Same prefix and suffix test as isPostLoginUrl but without the "#" variant, so a login URL
     * with a trailing "#" or a query string is not recognised.
     */
    private boolean isLoginPageUrl(String url) {
        String currentUrl = url.toLowerCase();
        String baseUrl = ServerConfig.getBaseUrl().toLowerCase();
        String loginPageUrl = ServerConfig.getLoginPath().toLowerCase();
        return currentUrl.startsWith(baseUrl) && currentUrl.endsWith(loginPageUrl);
    }

    /**
     * Stops at the first matching extension; a query string after the extension prevents a match,
     * so "a.pdf?id=1" returns false.
     */
    private boolean isDownloadableFile(String url) {
        boolean isFileUrl = false;
        for (String extension : downloadableExtensions) {
            if (url.endsWith(extension)) {
                isFileUrl = true;
                break;
            }
        }
        return isFileUrl;
    }
    /**
     * With Remember Me stored, it hides the form and logs in with the stored email and the
     * password passed back through NetworkUtils.reverseString. It sets loginInProgress so the
     * post-login save is skipped; offline, it shows the error panel and disables the WebView.
     * Without Remember Me, it leaves the form up, runs the storage permission check early and
     * removes all cookies. It uses the async API on Lollipop and later and the synchronous one
     * before.
     */
    private void showLoginScreen() {
        loginLayout.setVisibility(View.VISIBLE);
        LoginPreferences loginPreferences = new LoginPreferences(getApplicationContext());
        if (loginPreferences.getBoolean("RememberMe")) {
            loginLayout.setVisibility(View.GONE);
            if (NetworkUtils.isNetworkConnected(this)) {
                loginInProgress = true;
                loginWithCredentials(loginPreferences.getString("Email"), NetworkUtils.reverseString(loginPreferences.getString("ReversedPassword")));
            } else {
                showErrorLayout();
                webView.setEnabled(false);
            }
        } else {
            StoragePermissions.checkWriteStoragePermission(this);
            loginInProgress = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (cookieManager != null) {
                    ValueCallback<Boolean> cookieCallback = new ValueCallback<Boolean>() {
                        @Override
                        public void onReceiveValue(Boolean value) {
                            NetworkUtils.logWarning("Cookies cleared: Cookie removed: " + value.toString());
                        }
                    };
                    cookieManager.removeAllCookies(cookieCallback);
                }
            } else {
                if (cookieManager != null) {
                    cookieManager.removeAllCookie();
                }
            }
        }

    }

    /**
     * Builds a transparent, title-less dialog. requestWindowFeature has to come before
     * setContentView, because Android rejects window features once content is set.
     */
    private void initProgressDialog() {
        try {
            progressDialog = new Dialog(MainActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.progressbar_dialog);
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
        } catch (Exception ex) {
            NetworkUtils.logMessage("initProgress :" + ex.getMessage());
        }
    }

    /**
     * Online, a normal page is reloaded with the dialog shown, and the panel is hidden 3 s later.
     * If the current URL is a file URL, it first goes back one page, reloads that page after 300
     * ms and hides the panel at 1 s. Offline, it only shows a toast.
     */
    private void initRetryButton() {
        retryErrorLayout = MainActivity.this.findViewById(R.id.rlError);
        Button btnRetry = findViewById(R.id.btnRetry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // check network availability before making any web call
                if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
                    String currentUrl = webView.getUrl();
                    if (!isDownloadableFile(currentUrl)) {
                        webView.reload();
                        progressDialog.show();
                        progressBar.setVisibility(View.GONE);
                        dismissErrorAfterDelay(3000);
                    } else {
                        webView.goBack();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                webView.reload();
                                progressDialog.show();
                                progressBar.setVisibility(View.GONE);
                            }
                        }, 300);
                        dismissErrorAfterDelay(1000);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.retry_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The full error panel appears only before any page has finished. Its OK button retries the
     * stored-credential login rather than reloading, since nothing has loaded yet.
     */
    private void initErrorViews() {
        splashLayout = findViewById(R.id.splashScreen);
        errorLayout = findViewById(R.id.llError);
        Button btnOkError = findViewById(R.id.btnOkError);
        btnOkError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // check network availability before making any web call
                if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
                    progressDialog.show();
                    errorLayout.setVisibility(View.GONE);
                    LoginPreferences loginPreferences = new LoginPreferences(getApplicationContext());
                    loginWithCredentials(loginPreferences.getString("Email"), NetworkUtils.reverseString(loginPreferences.getString("ReversedPassword")));
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.retry_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    /**
     * Because the checkbox starts checked, a successful manual login ends with the credentials
     * saved in onPageFinished unless the user unchecks it.
     */
    private void initLoginViews() {
        // Setup UI Elements
        lostPasswordText = findViewById(R.id.tvLostPassword);
        emailInput = findViewById(R.id.etEmail);
        passwordInput = findViewById(R.id.etPassword);
        loginButton = findViewById(R.id.btnLogin);
        errorText = findViewById(R.id.tvError);
        loginLayout = findViewById(R.id.activityLogin);
        rememberMeCheckBox = findViewById(R.id.checkbox);
        userNameError = findViewById(R.id.tvUserNameError);
        passwordError = findViewById(R.id.tvPasswordError);

        // The string resource holds HTML markup, which fromHtml turns into styled text.
        lostPasswordText.setText(Html.fromHtml(getString(R.string.lost_your_password)));

        bindEmailWatcher();
        bindPasswordWatcher();
        loginButton.setOnClickListener(this);
        lostPasswordText.setOnClickListener(this);
        rememberMeCheckBox.setChecked(true); // Always checked
    }
    /**
     * Order matters: cookies are enabled first, then settings and cache are prepared. After that
     * the user-agent marker, the JavaScript bridge, the chrome and page clients, pull-to-refresh
     * and the download listener are attached, all before any URL is loaded.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {

        cookieManager = CookieManager.getInstance();
        if (cookieManager != null) {
            cookieManager.setAcceptCookie(true);
        }

        webView = findViewById(R.id.webview);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        progressBar = findViewById(R.id.horizontalProgress);
        // Marshmallow and later take the theme-aware getColor; older releases use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.progressbar, getTheme()), android.graphics.PorterDuff.Mode.SRC_IN);
        } else {
            progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.progressbar), android.graphics.PorterDuff.Mode.SRC_IN);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Passing true also deletes the disk cache, so the first pages come from the network.
        webView.clearCache(true);
        webView.clearHistory();
        String currentUserAgent = webView.getSettings().getUserAgentString();

        // Append the app's marker to the default user agent
        if (!TextUtils.isEmpty(currentUserAgent)) {
            NetworkUtils.logWarning("User Agent: " + currentUserAgent);
            webView.getSettings().setUserAgentString(currentUserAgent + " AndroidApp_C9H8O4");
            NetworkUtils.logWarning("User Agent: " + webView.getSettings().getUserAgentString());
        }

        analyticsInterface = new AnalyticsBridge(this);
        // Script in any page loaded here can call AnalyticsBridge's JavaScript-exposed methods
        // through window.WebWatcherAnalyticsInterface.
        webView.addJavascriptInterface(analyticsInterface, "WebWatcherAnalyticsInterface");

        webView.setWebChromeClient(new WebChromeClient() {
            // State saved when a page enters fullscreen, such as video, and restored in
            // onHideCustomView.
            int originalSystemUiVisibility;
            int originalOrientation;
            View fullscreenView;
            CustomViewCallback customViewCallback;
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                // Grants every requested resource only when the request's scheme and host equal
                // those of the base URL (the port is not compared); any other origin is denied.
                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Uri site = Uri.parse(ServerConfig.getBaseUrl());
                            if (site.getScheme().equals(request.getOrigin().getScheme()) && site.getHost().equals(request.getOrigin().getHost())) {
                                request.grant(request.getResources());
                            } else {
                                request.deny();
                            }
                        }
                    }
                });
            }
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback)
            {
                try {
                    // A second show request while one view is up is treated as a hide. A null view
                    // or callback also routes to hide, which does nothing because no view is
                    // stored yet.
                    if(fullscreenView == null) {
                        if (view == null || callback == null) {
                            onHideCustomView();
                        } else {
                            // The view is stacked over the whole decor view, covering the
                            // activity, after the current UI flags and orientation are saved.
                            fullscreenView = view;
                            originalSystemUiVisibility = MainActivity.this.getWindow().getDecorView().getSystemUiVisibility();
                            originalOrientation = MainActivity.this.getRequestedOrientation();
                            customViewCallback = callback;
                            ((FrameLayout) MainActivity.this.getWindow().getDecorView()).addView(fullscreenView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                            // SYSTEM_UI_FLAG_FULLSCREEN exists from Jelly Bean; older releases
                            // only get low-profile dimming.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                                MainActivity.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                            }else{
                                MainActivity.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                            }
                        }
                    }
                    else {
                        onHideCustomView();
                    }
                }
                catch (Exception ex)
                {
                    NetworkUtils.logMessage("onShowCustomView : "+ ex.getMessage());
                }
            }
            @Override
            public void onHideCustomView() {
                try {
                    // Removes the overlay, restores the saved UI flags and orientation, then tells
                    // the WebView through onCustomViewHidden that the custom view is gone.
                    if (fullscreenView != null && customViewCallback != null) {
                        ((FrameLayout) MainActivity.this.getWindow().getDecorView()).removeView(fullscreenView);
                        fullscreenView = null;

                        MainActivity.this.getWindow().getDecorView().setSystemUiVisibility(originalSystemUiVisibility);
                        MainActivity.this.setRequestedOrientation(originalOrientation);
                        customViewCallback.onCustomViewHidden();
                        customViewCallback = null;
                    }
                }
                catch (Exception ex)
                {
                    NetworkUtils.logMessage("onHideCustomView : "+ ex.getMessage());

                }
            }
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress arrives as 0 to 100; adding 5 makes the bar visible at 0. With a max of
                // 100, values above 95 clamp to full.
                progressBar.setProgress(progress + 5);
            }
        });

        webView.setWebViewClient(new LoginWebViewClient() {
            @Override
            public void onLoadResource(WebView webView, String url) {
                try {
                    String currentUrl = webView.getUrl();
                    if (currentUrl != null && isLoginPageUrl(currentUrl)) {
                        loginLayout.setVisibility(View.VISIBLE);
                        lostPasswordRequested = false;
                        LoginPreferences loginPreferences = new LoginPreferences(getApplicationContext());
                        loginPreferences.saveCredentials(false, null, null);
                    }
                } catch (Exception ex)
                {
                    NetworkUtils.logMessage("onLoadResource : "+ ex.getMessage());
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    String currentUrl = view.getUrl();
                    NetworkUtils.logWarning("onPageFinished::" + currentUrl);
                    hideProgress();
                    view.setEnabled(true);
                    initialLoad = false;
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        if (isLoginPageUrl(currentUrl)) {
                            splashLayout.setVisibility(View.GONE);
                            loginLayout.setVisibility(View.VISIBLE);
                            if (!emailInput.getText().toString().isEmpty() && !passwordInput.getText().toString().isEmpty()) {
                                errorText.setVisibility(View.VISIBLE);
                                loginInProgress = true;
                            }
                        } else {
                            splashLayout.setVisibility(View.GONE);
                            loginLayout.setVisibility(View.GONE);
                            errorText.setVisibility(View.GONE);

                            if (isPostLoginUrl(currentUrl)) {
                                if (!loginInProgress) {
                                    LoginPreferences loginPreferences = new LoginPreferences(getApplicationContext());
                                    loginPreferences.setBoolean("IsFirstLaunch", false);
                                    if (rememberMeCheckBox.isChecked()) {
                                        loginPreferences.saveCredentials(rememberMeCheckBox.isChecked(), savedEmail, NetworkUtils.reverseString(savedPassword));
                                    }
                                }
                            }
                            // clearingFields surrounds the two setText calls so the watchers see
                            // empty text without marking the fields as errors.
                            clearingFields = true;
                            emailInput.setText("");
                            passwordInput.setText("");
                            clearingFields = false;
                        }
                    }
                } catch (Exception ex)
                {
                    NetworkUtils.logMessage("onPageFinished : "+ ex.getMessage());
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                view.setEnabled(false);
                handleExternalUrl(view,url);
                boolean shouldShowProgress = false;
                NetworkUtils.logWarning("onPageStarted::" + url);
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    if (!url.toLowerCase().equalsIgnoreCase(ServerConfig.getLoginUrl())) {
                        if (url.equalsIgnoreCase(ServerConfig.getForgotPasswordUrl()) && lostPasswordPageLoading) {
                            lostPasswordPageLoading = false;
                        } else {
                            shouldShowProgress = true;
                        }
                    }
                }
                showProgress(shouldShowProgress);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                try {
                    hideProgress();
                    if (errorCode != WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
                        showErrorLayout();
                    } else {
                        webView.stopLoading();
                    }
                    webView.setEnabled(false);
                } catch (Exception ex)
                {
                    NetworkUtils.logMessage("onReceivedError : "+ ex.getMessage());
                }
            }
        });

        // The spinner is cleared after a fixed 500 ms rather than when the reload completes.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 500);
            }
        });

        // The arguments are stored before the check so onRequestPermissionsResult can finish the
        // download later. When the check returns false the page is reloaded instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                downloadUrl = url;
                downloadUserAgent = userAgent;
                downloadContentDisposition = contentDisposition;
                downloadMimeType = mimeType;
                downloadContentLength = contentLength;

                // Check for storage permission before downloading
                if (StoragePermissions.checkWriteStoragePermission(MainActivity.this)) {
                    downloadFile(url, userAgent, contentDisposition, mimeType, contentLength);
                } else {
                    webView.reload();
                }
            }
        });
    }
    /**
     * Set by openLostPassword and cleared by onPageStarted at the first start of the
     * forgot-password URL, so only that first start gets the modal dialog.
     */
    private boolean lostPasswordPageLoading = false;
    /**
     * Clears both indicators, whichever showProgress used; exceptions are only logged.
     */
    private void hideProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressBar.setVisibility(View.GONE);
        } catch (Exception ex) {
            NetworkUtils.logMessage(ex.getMessage());
        }
    }
    /**
     * Checks both fields separately so both errors can show at once. The network is checked only
     * when both are filled, and the offline dialog appears only then: an empty email with a filled
     * password offline shows the email error alone. loginInProgress is cleared so a success gets
     * saved.
     */
    private void attemptLogin() {
        String useremail = emailInput.getText().toString();
        String password = passwordInput.getText().toString();
        boolean allFilled = true;

        if (useremail.equals("")) {
            userNameError.setVisibility(View.VISIBLE);
            emailInput.setBackgroundResource(R.drawable.edit_text_error);
            allFilled = false;
        }
        if (password.equals("")) {
            passwordError.setVisibility(View.VISIBLE);
            passwordInput.setBackgroundResource(R.drawable.edit_text_error);
            allFilled = false;
        }
        if (NetworkUtils.isNetworkConnected(this) && allFilled) {
            loginInProgress = false;
            loginWithCredentials(useremail, password);
        } else {
            if (allFilled) {
                showNoInternetDialog();
            }
        }

    }
    /**
     * Non-cancelable, so only the OK button, whose handler does nothing, closes it.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder popupBuilder = new AlertDialog.Builder(MainActivity.this);
        popupBuilder.setMessage(getResources().getString(R.string.err_no_internet));
        popupBuilder.setNeutralButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // If user press "OK" just hide dialog
            }
        });
        popupBuilder.setCancelable(false);
        popupBuilder.show();
    }

    /**
     * Both flags are set before the load so onPageStarted and onBackPressed can recognise the
     * forgot-password flow.
     */
    private void openLostPassword() {
        if (NetworkUtils.isNetworkConnected(this)) {
            lostPasswordPageLoading = true;
            lostPasswordRequested = true;
            webView.loadUrl(ServerConfig.getForgotPasswordUrl());
        } else {
            showNoInternetDialog();
        }
    }

    /**
     * After each edit, text that is empty or only whitespace, such as "  ", shows the email error
     * and error background. Otherwise, or while clearingFields is set, the normal state is
     * restored.
     */
    private void bindEmailWatcher() {
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null) {
                    if (TextUtils.isEmpty(editable.toString().trim()) && !clearingFields) {
                        userNameError.setVisibility(View.VISIBLE);
                        emailInput.setBackgroundResource(R.drawable.edit_text_error);
                    } else {
                        userNameError.setVisibility(View.GONE);
                        emailInput.setBackgroundResource(R.drawable.edit_text);
                    }
                }
            }
        });
    }

    /**
     * Same rule as the email watcher, applied to the password field and its error label.
     */
    private void bindPasswordWatcher() {
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null) {
                    if (TextUtils.isEmpty(editable.toString().trim()) && !clearingFields) {
                        passwordError.setVisibility(View.VISIBLE);
                        passwordInput.setBackgroundResource(R.drawable.edit_text_error);
                    } else {
                        passwordError.setVisibility(View.GONE);
                        passwordInput.setBackgroundResource(R.drawable.edit_text);
                    }
                }
            }
        });
    }

    /**
     * Before any page has finished it shows the full error panel, whose OK retries the login;
     * afterwards it shows the retry panel that reloads the page.
     */
    private void showErrorLayout() {
        if (initialLoad) {
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            retryErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    // When user navigate the WebView using the back button.
    public void onBackPressed() {
        // Three cases. If the form is hidden, history exists and the page is neither post-login
        // nor forgot-password, it goes back. Otherwise, in the forgot-password flow with the form
        // hidden, it reshows the login form. Otherwise it finishes, returning RESULT_OK only once
        // IsFirstLaunch has been cleared by a manual login.
        String currentUrl = webView.getUrl();
        if (loginLayout.getVisibility() == View.GONE && webView.canGoBack() && !isPostLoginUrl(currentUrl) && !currentUrl.equalsIgnoreCase(ServerConfig.getForgotPasswordUrl())) {

            if (currentUrl.endsWith("#")) { // step back twice for URLs ending in '#'
                webView.goBack();
            }
            webView.goBack();

        } else if (lostPasswordRequested && loginLayout.getVisibility() == View.GONE) {
            lostPasswordRequested = false;
            loginLayout.setVisibility(View.VISIBLE);
        } else {
            LoginPreferences loginPreferences = new LoginPreferences(getApplicationContext());
            if (!loginPreferences.getBooleanOrDefault("IsFirstLaunch", true)) {
                setResult(RESULT_OK, new Intent());
            }
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            attemptLogin();
        } else if (v == lostPasswordText) {
            openLostPassword();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initErrorViews and initLoginViews must run before any page callback touches
        // splashLayout, errorLayout or the form views. initRetryButton assigns retryErrorLayout
        // for showErrorLayout. The dialog comes last, but before showLoginScreen may need it.
        // Without a true DisplayLogin extra nothing is loaded here.
        super.onCreate(savedInstanceState);

        // Setup UI Elements
        setContentView(R.layout.activity_main);
        initErrorViews();
        initLoginViews();
        initWebView();
        initRetryButton();
        // Setup Progress Modal
        initProgressDialog();

        // Check if should Display Login Screen:
        if ( getIntent().hasExtra("DisplayLogin") &&  getIntent().getBooleanExtra("DisplayLogin",false) ) {
            showLoginScreen();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty results array, as on a cancelled request, counts as denied and just reloads the
        // page; a grant resumes the download from the saved fields.
        if (StoragePermissions.REQUEST_WRITE_STORAGE == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadFile(downloadUrl, downloadUserAgent, downloadContentDisposition, downloadMimeType, downloadContentLength);
            } else {
                webView.reload();
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads once when handleExternalUrl set DoReload and a page is loaded, then clears the
        // flag so later resumes do not reload.
        if (webView != null) {
            LoginPreferences loginPreferences = new LoginPreferences(getApplicationContext());
            if (!TextUtils.isEmpty(webView.getUrl()) && loginPreferences.getBoolean("DoReload")) {
                webView.reload();
                loginPreferences.setBoolean("DoReload", false);
            }
        }
        IntentFilter filter = new IntentFilter("com.fenvetec.interguard.action.pulltorefresh");
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, filter);
    }

    /**
     * Lets other components toggle pull-to-refresh with a local broadcast on the pulltorefresh
     * action; a missing bPullToRefresh extra defaults to true, which enables it. setEnabled is
     * called only when the state actually changes.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
               if (intent!=null
                       && intent.getAction() !=null
                       && swipeRefreshLayout!=null
                       && context!=null
                       && intent.getAction().equalsIgnoreCase("com.fenvetec.interguard.action.pulltorefresh")) {
                    boolean shouldRefresh = intent.getBooleanExtra("bPullToRefresh", true);
                    if(swipeRefreshLayout.isEnabled() != shouldRefresh) {
                        swipeRefreshLayout.setEnabled(shouldRefresh);
                    }
                }
            }catch (Exception ex){
                NetworkUtils.logMessage(ex.getMessage());
            }

        }
    };
}
