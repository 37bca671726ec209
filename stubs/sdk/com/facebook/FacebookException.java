// Stand-in for the Facebook SDK's error: Facebook's sign-in servers cannot be reached here.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
