// Stand-in for the Facebook SDK (com.facebook): no Facebook app or server here.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
