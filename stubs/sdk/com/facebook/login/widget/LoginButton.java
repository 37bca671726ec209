// Stand-in for the Facebook SDK's login button: a click opens Facebook's login screen for a
// result, asking for the read permissions; CallbackManager reads that result.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;

public class LoginButton extends Button {
    private final ArrayList<String> permissions = new ArrayList<>();

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A click here always starts a login, even with a current token; the SDK's button logs out
        // when a user is already logged in.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent login = new Intent("com.facebook.LOGIN").putStringArrayListExtra("permissions", permissions);
                ((Activity) getContext()).startActivityForResult(login, CallbackManager.LOGIN_REQUEST);
            }
        });
    }

    public void setReadPermissions(String... names) {
        permissions.clear();
        permissions.addAll(Arrays.asList(names));
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(callback);
    }
}
