/*
 * auth_token is the full cookie string, and final_url is the URL given to the dialog.
 */
package com.elroNo.instagramdownloader.Preferences;

/** Told when the login dialog has a session cookie, with the URL to fetch again. */
public interface AuthenticationListener {
    void onTokenReceived(String auth_token, String final_url);
}
