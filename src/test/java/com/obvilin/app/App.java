package com.obvilin.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app as a user does: from its launcher, against the replacement server. */
final class App {

    private App() {
    }

    /** Starts the launcher, then the activity it opens. */
    static MainActivity launch() {
        // The server is started before any activity, so the app's first requests have something to
        // reach.
        TestServer.start();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The splash is not left to run. The intent it started builds MainActivity, so that
        // intent's extras reach it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    /** Logs in with e-mail and password from the sign-up screen and waits for the home screen. */
    static MainActivity login(String mail, String password) {
        MainActivity main = launch();
        // Calls the handler directly with no view, so onBtAllready must accept null.
        main.onBtAllready(null);
        type(main, R.id.inputMail, mail);
        type(main, R.id.inputPwd3, password);
        click(main, R.id.buttonConnexion);
        waitFor(() -> screen(main) instanceof HomeFragment, 30000);
        return main;
    }

    /** A request to the replacement server's plain-http port, as a test reads its state; the answer's body. */
    static String server(String method, String path, String form) throws Exception {
        TestServer.start();
        // No port is given, so this goes to port 80 over plain http.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/" + path).openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection throws here on an error status, so an error answer fails the test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, letting real timers and threads post to it, until the condition holds. */
    static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Runs any work already posted before the condition is checked.
            idle();
            if (condition.getAsBoolean()) return;
            // The timeout is checked after the condition, so a condition that holds at the
            // deadline still passes.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // Moves the looper's clock 100 ms to fire delayed tasks, then sleeps 50 ms of real
            // time for other threads. The looper's clock therefore runs ahead of the wall clock.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void type(MainActivity main, int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Runs the click's posted work before returning.
        idle();
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out, so list indexes count only non-empty views.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
