// Stand-in for the Facebook SDK's callback manager: the login result intent carries the token
// ("token") and the granted permissions ("permissions"); a result that is not OK is a cancel.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

import java.util.HashSet;

public class CallbackManager {
    public static final int LOGIN_REQUEST = 64206;
    private FacebookCallback<LoginResult> callback = null;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST || callback == null) return false;
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("token") == null) {
            callback.onCancel();
            return true;
        }
        AccessToken token = new AccessToken(data.getStringExtra("token"), new HashSet<>(data.getStringArrayListExtra("permissions")));
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
        return true;
    }
}
