// Stand-in for the Facebook SDK (com.facebook): no Facebook app or server here.
package com.facebook;

public class AccessToken {
    private final String token;
    private final String userId;
    private final long expiresAtMillis;

    public AccessToken(String token, String userId, long expiresAtMillis) {
        this.token = token;
        this.userId = userId;
        this.expiresAtMillis = expiresAtMillis;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAtMillis;
    }
}
