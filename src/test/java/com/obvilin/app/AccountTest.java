/*
 * Drives account flows end to end through the UI against the test server: the intro tour, e-mail
 * sign-up and login, Facebook login, password reset, the profile steps, logout and account
 * deletion. Each test starts the app through App, acts on views by id, then checks the screen in
 * the container, the locally stored UserConfig and the server's replies. The private helpers at
 * the end chain these actions: signUp leads to the profile steps, toConsentStep and complete walk
 * those steps, and tryLogin fills the login form without waiting. Fresh e-mails and phones from
 * nanoTime keep repeated runs against the same server from colliding.
 */
package com.obvilin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The toast text the app shows for a refused login; several tests wait for it to be the latest
     * toast, since the reply arrives asynchronously.
     */
    private static final String BAD_LOGIN = "Les identifiants saisis sont incorrects. Merci de réessayer.";

    /** The tour moves on by itself after 4 s (real time), and a swipe to the left moves it on again. */
    @Test
    public void tourAdvancesByItselfAndOnSwipe() {
        MainActivity main = App.launch();
        // Waits with real time, up to 15 s, until the tour has moved to its second title by
        // itself; titles are compared upper-cased because that is how the app shows them.
        App.waitFor(() -> title(main).equals(main.getString(R.string.tourTitle2).toUpperCase()), 15000);
        View bg = main.findViewById(R.id.signupBG);
        long t = SystemClock.uptimeMillis();
        // Four x positions moving from 600 to 150, 450 px to the left at y 400, which is a left
        // swipe.
        float[] xs = {600, 450, 300, 150};
        for (int k = 0; k < xs.length; k++) {
            // The first event is DOWN, the last is UP and those between are MOVE; the timestamps
            // are 20 ms apart, so the whole gesture lasts 60 ms.
            int action = k == 0 ? MotionEvent.ACTION_DOWN : k == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            bg.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * k, action, xs[k], 400, 0));
        }
        assertEquals(main.getString(R.string.tourTitle3).toUpperCase(), title(main));
    }

    /** A new account is created, logged in and, having no track yet, sent to the profile steps. */
    @Test
    public void signUpWithEmailLogsInTheNewAccount() {
        String mail = mail();
        MainActivity main = signUp(mail);
        UserConfig user = main.db.getUserConfig();
        assertEquals(mail, user.getEmail());
        assertEquals(0, user.getUe());
        assertEquals("ok", main.readData("auth"));
        ViewGroup picker = (ViewGroup) main.findViewById(R.id.numberPicker);
        EditText wheel = null;
        // Scans the picker's children for its EditText; if there are several, the last one is
        // kept.
        for (int k = 0; k < picker.getChildCount(); k++) if (picker.getChildAt(k) instanceof EditText) wheel = (EditText) picker.getChildAt(k);
        // The picker's text is expected in the gris colour.
        assertEquals(main.getResources().getColor(R.color.gris), wheel.getCurrentTextColor());
    }

    /** A password whose Base64 holds '/' logs in too. */
    @Test
    public void loginWithEmailStoresTheUserAndShowsHome() throws Exception {
        // This account is expected to have id 1 on the test server.
        MainActivity main = App.login("alice@example.com", "alice123");
        assertEquals(1, main.db.getUserConfig().getId());
        assertEquals("alice@example.com", main.db.getUserConfig().getEmail());
        String mail = mail();
        // The password is sent form-encoded as "?????>", whose Base64 is Pz8/Pz8+ and so holds a
        // '/'.
        App.server("POST", "users/create", "email=" + mail + "&password=%3F%3F%3F%3F%3F%3E&nickName=Zoe&ue_id=1");
        assertEquals(mail, App.login(mail, "?????>").db.getUserConfig().getEmail());
    }

    @Test
    public void wrongPasswordGivesTheMessage() {
        MainActivity main = App.launch();
        tryLogin(main, "alice@example.com", "wrong");
        // Waits up to 30 s for the refusal toast; after it, the sign-up screen must still be shown
        // and no user must be stored.
        App.waitFor(() -> BAD_LOGIN.equals(ShadowToast.getTextOfLatestToast()), 30000);
        assertTrue(App.screen(main) instanceof SignupFragment);
        assertNull(main.db.getUserConfig());
    }

    /** An unknown Facebook id gets an account made on the server, then is logged in with it. */
    @Test
    public void facebookLoginCreatesAndLogsInAnUnknownId() {
        // A six-digit id from 900000 to 999999, taken from nanoTime, so each run asks for an id
        // the server probably does not know.
        String fbid = String.valueOf(900000 + System.nanoTime() % 100000);
        LoginManager.setTestAccount(fbid, "Paul", "Martin", "p" + fbid + "@example.com", "male");
        MainActivity main = App.launch();
        App.click(main, R.id.btFbConnect);
        // Reaching the profile steps (CompleteFragment) shows that the account was created on the
        // server and the user logged in.
        App.waitFor(() -> App.screen(main) instanceof CompleteFragment, 30000);
        assertEquals(fbid, main.db.getUserConfig().getFbid());
        assertEquals("p" + fbid + "@example.com", main.db.getUserConfig().getEmail());
    }

    /** The server mails a new password: the old one no longer logs in. */
    @Test
    public void forgottenPasswordResetsIt() {
        String mail = mail();
        signUp(mail);
        MainActivity main = App.launch();
        App.click(main, R.id.btAllready);
        // The first click opens the reset form, and the second, once the address is typed, sends
        // the request.
        App.click(main, R.id.buttonMdp);
        App.type(main, R.id.inputMail2, mail);
        App.click(main, R.id.buttonMdp);
        App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000);
        assertEquals("Vous avez reçu un mail avec un nouveau mot de passe.",
                App.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).get(0));
        // After the dialog, the password field of the login form is visible again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.inputPwd3).getVisibility());
        // The sign-up password pw123 is now refused, which shows the reset replaced it.
        tryLogin(main, mail, "pw123");
        App.waitFor(() -> BAD_LOGIN.equals(ShadowToast.getTextOfLatestToast()), 30000);
    }

    /** Region, school, track, a universe, phone and consent, notifications: then the sync to home. */
    @Test
    public void profileCompletionSyncsAndOpensHome() {
        MainActivity main = signUp(mail());
        String phone = phone();
        // Runs every profile step and waits up to 60 s for the home screen, which appears once the
        // sync is done.
        complete(main, phone);
        UserConfig user = main.db.getUserConfig();
        assertEquals(1, user.getRegion());
        assertEquals(5, user.getSchool()); // the first by name
        assertEquals(1, user.getUe());
        assertEquals(phone, user.getPhone());
        assertEquals("1", user.getRgpd1());
    }

    /** Back from the saved universe shows the universe list; back from the notification question keeps Next on the consent step. */
    @Test
    public void profileStepsGoBack() {
        MainActivity main = signUp(mail());
        for (int k = 0; k < 3; k++) pickAndNext(main); // region, school, track
        App.click(main, R.id.nptagprez);
        pickAndNext(main);
        // The second pick, on the sub-category list, is the one that saves the universe.
        pickAndNext(main); // the universe is saved
        App.click(main, R.id.backnewprocess);
        App.click(main, R.id.btnewprocess);
        App.type(main, R.id.nprgpdPhoneEditText, phone());
        // Ticks the consent box; Next must then move on to the notification question.
        App.click(main, R.id.nprgpd2imageView120);
        App.click(main, R.id.btnewprocess);
        assertEquals(View.VISIBLE, main.findViewById(R.id.newprocessnotification).getVisibility());
        App.click(main, R.id.backnewprocess);
        // Both visibilities are joined into one string, so a failure shows the two values
        // together.
        assertEquals(View.VISIBLE + "|" + View.VISIBLE, main.findViewById(R.id.newprocessrgpd).getVisibility() + "|"
                + main.findViewById(R.id.btnewprocess).getVisibility());
    }

    /** A badly formed number and one already in use are refused at the consent step. */
    @Test
    public void badOrUsedPhoneIsRefused() {
        MainActivity main = signUp(mail());
        toConsentStep(main);
        // Spaces in the number make the app refuse it with the format error before anything is
        // sent.
        App.type(main, R.id.nprgpdPhoneEditText, "06 12 34 56 78");
        App.click(main, R.id.btnewprocess);
        assertEquals("Numéro de téléphone érroné", phoneError(main));
        // The test expects this well-formed number to be on the server already, so the server's
        // reply gives the "already present" error.
        App.type(main, R.id.nprgpdPhoneEditText, "0601020304");
        App.click(main, R.id.btnewprocess);
        assertEquals("Numéro de téléphone déjà présent dans notre base.", phoneError(main));
        // After both refusals the consent panel is still the one shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.newprocessrgpd).getVisibility());
    }

    /** Log out goes back to sign-up; after deletion the account no longer logs in. */
    @Test
    public void logoutThenDeleteAccount() {
        String mail = mail();
        MainActivity main = signUp(mail);
        complete(main, phone());
        openSettings(main);
        App.click(main, R.id.btDeconnexion);
        assertTrue(App.screen(main) instanceof SignupFragment);
        assertNull(main.db.getUserConfig());
        // Logout sets the stored auth flag to "nok"; the sign-up test expects "ok" after login.
        assertEquals("nok", main.readData("auth"));

        tryLogin(main, mail, "pw123");
        // The profile is already complete, so logging in again goes straight to home.
        App.waitFor(() -> App.screen(main) instanceof HomeFragment, 30000);
        openSettings(main);
        App.click(main, R.id.btDeleteAccount);
        // Confirms the deletion dialog with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion finishes asynchronously: both the return to sign-up and the cleared user must
        // happen before the final login attempt.
        App.waitFor(() -> App.screen(main) instanceof SignupFragment && main.db.getUserConfig() == null, 30000);
        tryLogin(main, mail, "pw123");
        App.waitFor(() -> BAD_LOGIN.equals(ShadowToast.getTextOfLatestToast()), 30000);
    }

    // ---- steps

    private static String mail() {
        // nanoTime makes each address unique within a run and most likely across runs.
        return "u" + System.nanoTime() + "@example.com";
    }

    private static String phone() {
        // "07" followed by eight zero-padded digits of nanoTime, always ten digits: a remainder of
        // 42 gives 0700000042.
        return String.format("07%08d", System.nanoTime() % 100000000L);
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.txtSignup1)).getText().toString();
    }

    private static String phoneError(MainActivity main) {
        return ((TextView) main.findViewById(R.id.nprgpd2textView62)).getText().toString();
    }

    private static MainActivity signUp(String mail) {
        MainActivity main = App.launch();
        App.click(main, R.id.btLogin);
        App.type(main, R.id.inputMail, mail);
        App.type(main, R.id.inputPassword, "pw123");
        App.type(main, R.id.inputRepeatPassword, "pw123");
        App.type(main, R.id.inputNickName, "Zoe");
        App.click(main, R.id.buttonCreation);
        App.waitFor(() -> App.screen(main) instanceof CompleteFragment, 30000);
        return main;
    }

    /**
     * Switches to the login form and submits; it does not wait, so callers wait for the screen or
     * the toast they expect.
     */
    private static void tryLogin(MainActivity main, String mail, String pwd) {
        App.click(main, R.id.btAllready);
        App.type(main, R.id.inputMail, mail);
        App.type(main, R.id.inputPwd3, pwd);
        App.click(main, R.id.buttonConnexion);
    }

    /** Picks the first row of each list up to the phone and consent panel. */
    private static void toConsentStep(MainActivity main) {
        for (int k = 0; k < 3; k++) pickAndNext(main); // region, school, track
        App.click(main, R.id.nptagprez);
        pickAndNext(main); // universe
        pickAndNext(main); // sub-category: the universe is saved
        App.click(main, R.id.btnewprocess);
    }

    private static void pickAndNext(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.nplistview);
        // Selects position 0, the first row, with no row view passed.
        list.performItemClick(null, 0, 0);
        App.click(main, R.id.btnewprocess);
    }

    private static void complete(MainActivity main, String phone) {
        toConsentStep(main);
        App.type(main, R.id.nprgpdPhoneEditText, phone);
        App.click(main, R.id.nprgpd2imageView120);
        App.click(main, R.id.btnewprocess);
        // Answers the notification question before the last Next.
        App.click(main, R.id.npbtnotifok);
        App.click(main, R.id.btnewprocess);
        App.waitFor(() -> App.screen(main) instanceof HomeFragment, 60000);
    }

    private static void openSettings(MainActivity main) {
        App.click(main, R.id.menuButton);
        ((ListView) main.findViewById(R.id.menuList)).performItemClick(null, 5, 5);
        App.idle();
        assertTrue(App.screen(main) instanceof ParametreFragment);
    }
}
