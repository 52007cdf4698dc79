// Stand-in for the Facebook SDK's LoginManager (not served by Maven Central in a usable form): only the members this app calls.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.Profile;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

/**
 * Signs the user in and out. There is no Facebook service here: a sign-in succeeds only for the
 * account a test has set with setTestAccount, and otherwise reports failure.
 */
public class LoginManager {

    private static LoginManager instance;

    private static TestAccount testAccount;

    private static final class TestAccount {
        final String userId;
        final String firstName;
        final String lastName;
        final String email;
        final String gender;

        TestAccount(String userId, String firstName, String lastName, String email, String gender) {
            this.userId = userId;
            this.firstName = firstName;
            this.lastName = lastName;
            this.email = email;
            this.gender = gender;
        }

        String fullName() {
            String first = firstName == null ? "" : firstName;
            String last = lastName == null ? "" : lastName;
            return (first + " " + last).trim();
        }
    }

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Sets the identity the next sign-in returns; a null userId removes it.
     */
    public static synchronized void setTestAccount(String userId, String firstName, String lastName,
                                                   String email, String gender) {
        testAccount = userId == null ? null
                : new TestAccount(userId, firstName, lastName, email, gender);
    }

    /**
     * The test account as the Graph "me" request returns it (id, first_name, last_name, name, email,
     * gender), or null when none is set.
     */
    public static synchronized JSONObject getTestAccountJson() {
        TestAccount a = testAccount;
        if (a == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("id", a.userId);
            json.put("first_name", a.firstName == null ? "" : a.firstName);
            json.put("last_name", a.lastName == null ? "" : a.lastName);
            json.put("name", a.fullName());
            json.put("email", a.email == null ? "" : a.email);
            json.put("gender", a.gender == null ? "" : a.gender);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /**
     * Signs in with the test account when one is set: makes the current AccessToken and Profile
     * from it and returns true. Returns false and changes nothing otherwise.
     */
    public boolean logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        TestAccount a;
        synchronized (LoginManager.class) {
            a = testAccount;
        }
        if (a == null) {
            return false;
        }
        String token = "test-token-" + a.userId + "-" + Long.toHexString(System.nanoTime());
        AccessToken.setCurrentAccessToken(new AccessToken(token, a.userId));
        Profile.setCurrentProfile(new Profile(a.userId, a.firstName, a.lastName, a.fullName()));
        return true;
    }

    /**
     * Clears the current AccessToken and Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
