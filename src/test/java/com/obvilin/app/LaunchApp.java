package com.obvilin.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (see README): starts the app from its launcher against the replacement server,
 * logs in when -Dlogin=mail:password is given, prints the visible texts of the screen it reaches and
 * saves a picture of it as target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void start() throws IOException {
        // Empty by default; without a colon the app starts logged out.
        String login = System.getProperty("login", "");
        // The split is at the first colon, so the password may contain colons.
        MainActivity main = login.contains(":")
                ? App.login(login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1))
                : App.launch();
        View root = main.getWindow().getDecorView();
        System.out.println("SCREEN " + App.screen(main).getClass().getSimpleName());
        for (String text : App.texts(root)) System.out.println("  " + text);
        // Measuring at the window's exact size before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        // NATIVE graphics mode is needed for the canvas to hold real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path under the working directory; target must already exist.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PICTURE " + png.getAbsolutePath());
    }
}
