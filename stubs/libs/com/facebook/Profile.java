// Stand-in for the Facebook SDK's Profile (not served by Maven Central in a usable form): only the members this app calls.
package com.facebook;

import android.net.Uri;

/**
 * The signed-in user's public profile. The current profile is process-wide; it is null until a
 * sign-in sets it and LoginManager.logOut() clears it.
 */
public final class Profile {

    private static Profile currentProfile;

    private final String id;
    private final String firstName;
    private final String lastName;
    private final String name;

    public Profile(String id, String firstName, String lastName, String name) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.name = name;
    }

    public static synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return name;
    }

    /**
     * The Graph API picture address of this profile's id at the requested size.
     */
    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse("https://graph.facebook.com/" + id + "/picture?width=" + Math.max(width, 0)
                + "&height=" + Math.max(height, 0));
    }
}
