/*
 * Loads the login page in a WebView with JavaScript on and checks the cookies after every page
 * finishes. The first finished page whose cookie string contains sessionid= saves it, calls the
 * listener, then dismisses. Pages without it leave the dialog open for the user.
 */
package com.elroNo.instagramdownloader.Preferences;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elroNo.instagramdownloader.R;

/**
 * Opens Instagram's login page. Once a loaded page's cookies hold a sessionid, it saves the cookie
 * string, hands it and the URL it was given to the listener, and closes.
 */
public class AuthenticationDialog extends Dialog {
    private static final String LOGIN_URL = "https://www.instagram.com/accounts/login/";
    private final AuthenticationListener listener;
    /**
     * Handed back unchanged to onTokenReceived; the dialog never loads it.
     */
    private final String url;

    public AuthenticationDialog(Context context, AuthenticationListener listener, String url) {
        super(context);
        this.listener = listener;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authentication_dialog);
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                String cookies = CookieManager.getInstance().getCookie(pageUrl);
                if (cookies != null && cookies.contains("sessionid=")) {
                    // The whole cookie string is stored and passed on, not only the sessionid
                    // part, for example "csrftoken=x; sessionid=abc".
                    new AppPreferences(getContext()).putString(cookies);
                    listener.onTokenReceived(cookies, url);
                    dismiss();
                }
            }
        });
        webView.loadUrl(LOGIN_URL);
    }
}
