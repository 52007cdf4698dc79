package com.obvilin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** A fresh install opens the sign-up screen on its first slide. */
    @Test
    public void freshInstallShowsSignupOnFirstSlide() {
        MainActivity main = App.launch();
        assertTrue(App.screen(main) instanceof SignupFragment);
        TextView title = (TextView) main.findViewById(R.id.txtSignup1);
        // The slide title is shown in upper case.
        assertEquals(main.getString(R.string.tourTitle1).toUpperCase(), title.getText().toString());
    }

    /** With a login stored, the app opens the sync screen. */
    @Test
    public void storedLoginOpensSyncScreen() {
        // The second start after an install rebuilds the database and asks for a log-in again.
        App.launch();
        MainActivity first = App.launch();
        UserConfig user = new UserConfig();
        user.setId(999);
        user.setUe(1);
        user.setFbid("0");
        // This stored user and the auth entry written next are what make the start count as logged
        // in.
        first.db.insertUserConfig(user);
        first.writeData("ok#", "auth");

        // Created only: the sync screen is there before it starts syncing.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).create().get();
        // Pending transactions are run without resuming, so the fragment is present but syncing
        // has not begun.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(App.screen(main) instanceof SyncFragment);
    }
}
