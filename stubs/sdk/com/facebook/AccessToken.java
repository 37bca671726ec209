// Stand-in for the Facebook SDK's access token: Facebook's servers cannot be reached here, so the
// current token is the one the last login result carried, kept until logout, and a refresh keeps
// it as it is.
package com.facebook;

import java.util.Set;

public class AccessToken {
    private static AccessToken current = null;
    private final String token;
    private final Set<String> permissions;

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    public AccessToken(String token, Set<String> permissions) {
        this.token = token;
        this.permissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public static void refreshCurrentAccessTokenAsync(AccessTokenRefreshCallback callback) {
        if (current != null) callback.OnTokenRefreshed(current);
        else callback.OnTokenRefreshFailed(new FacebookException("no access token"));
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
