// Stand-in for the Facebook SDK's AccessToken (not served by Maven Central in a usable form): only the members this app calls.
package com.facebook;

/**
 * A signed-in user's token. The current token is process-wide; it is null until a sign-in sets it
 * and LoginManager.logOut() clears it.
 */
public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + "}";
    }
}
