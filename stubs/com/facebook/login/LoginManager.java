/*
 * Logs in by starting FacebookActivity for result, and on success builds the current token from
 * the result's "access_token" and "user_id" extras with the requested permissions, where the real
 * SDK records the permissions Facebook granted.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Stand-in for the Facebook SDK, which is a sign-in service served only as AARs that need the
 * Facebook app or web login. A login starts the login screen for result; a successful
 * result gives the current token, for the requested permissions, with the "access_token" and
 * "user_id" of the result's data.
 */
public class LoginManager {

    public static final int REQUEST_CODE = 1001;

    private static LoginManager instance;

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
    private Collection<String> requestedPermissions;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultCallback() {
            public void onActivityResult(int resultCode, Intent data) {
                AccessToken token = null;
                if (resultCode == Activity.RESULT_OK && data != null && !data.hasExtra("error")) {
                    token = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"), new LinkedHashSet<>(requestedPermissions));
                    AccessToken.setCurrentAccessToken(token);
                }
                FacebookActivity.deliver(resultCode, data, callback, new LoginResult(token));
            }
        });
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void setDefaultAudience(DefaultAudience defaultAudience) {
        this.defaultAudience = defaultAudience;
    }

    /**
     * Read and publish logins share one path here; the real SDK throws a FacebookException for
     * permissions of the other kind, which this stub never checks.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        requestedPermissions = permissions;
        Log.i("LoginManager", "login " + loginBehavior + " for " + defaultAudience + ": " + permissions);
        FacebookActivity.startForResult(activity, REQUEST_CODE, new Intent()
                .putExtra("permissions", new ArrayList<>(permissions))
                .putExtra("loginBehavior", loginBehavior.name())
                .putExtra("defaultAudience", defaultAudience.name()));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
