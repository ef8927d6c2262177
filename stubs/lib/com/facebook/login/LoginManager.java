// Stand-in for the Facebook Login SDK (com.facebook.android:facebook-login 8.2.0 is served, but it needs an initialised
// SDK, its own login activity and the network; Facebook sign-in is a sign-in service, so it gets a plain stand-in): LoginManager.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Starts a login in {@link FacebookActivity} for the result {@link #LOGIN_REQUEST_CODE}, which the
 * host forwards to its CallbackManager; the callback registered there gets the outcome. Nothing
 * here produces a successful result by itself: a test delivers one, as the activity result of the
 * started login, built with {@link #createTestLoginResult} (or {@link #createTestErrorResult}).
 */
public class LoginManager {
    /** The request code a login is started with (the SDK's CallbackManagerImpl Login offset). */
    public static final int LOGIN_REQUEST_CODE = 0xface;

    static final String EXTRA_PERMISSIONS = "com.facebook.login.permissions";
    static final String EXTRA_TOKEN = "com.facebook.login.token";
    static final String EXTRA_USER_ID = "com.facebook.login.userId";
    static final String EXTRA_ERROR = "com.facebook.login.error";

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                handleResult(resultCode, data, callback);
            }
        });
    }

    public void logIn(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS,
                new ArrayList<>(permissions == null ? new ArrayList<String>() : permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void handleResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (callback == null) {
            return;
        }
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        if (error != null) {
            callback.onError(new FacebookException(error));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode == Activity.RESULT_OK && token != null) {
            Set<String> permissions = new LinkedHashSet<>();
            ArrayList<String> granted = data.getStringArrayListExtra(EXTRA_PERMISSIONS);
            if (granted != null) {
                permissions.addAll(granted);
            }
            AccessToken accessToken = new AccessToken(token, data.getStringExtra(EXTRA_USER_ID), permissions);
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken, permissions));
        } else {
            callback.onError(new FacebookException("Unexpected login result " + resultCode));
        }
    }

    /** Test hook: the activity result (with RESULT_OK) of a login that signed userId in with the given token. */
    public static Intent createTestLoginResult(String token, String userId) {
        return new Intent().putExtra(EXTRA_TOKEN, token).putExtra(EXTRA_USER_ID, userId);
    }

    /** Test hook: the activity result of a login that failed with the message. */
    public static Intent createTestErrorResult(String message) {
        return new Intent().putExtra(EXTRA_ERROR, message);
    }
}
