/*
 * Builds MainAnimationActivity through create, start and resume, then clicks each labelled button
 * and checks that the image view is given an animation of the expected class.
 */
package com.obvilin.app;

import static org.junit.Assert.assertTrue;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainAnimationActivityTest {

    /** Each button of the demo plays its animation on the image. */
    @Test
    public void eachButtonStartsItsAnimationOnTheImage() {
        MainAnimationActivity activity = Robolectric.buildActivity(MainAnimationActivity.class).setup().get();
        ImageView image = (ImageView) activity.findViewById(R.id.imageView);
        // Label and expected class for each button. fade and blink both use AlphaAnimation, so
        // blink is also told apart by its repeat count.
        Object[][] expected = {
                {"clockwise", RotateAnimation.class}, {"zoom", ScaleAnimation.class}, {"fade", AlphaAnimation.class},
                {"blink", AlphaAnimation.class}, {"move", TranslateAnimation.class}, {"slide", ScaleAnimation.class}};
        for (Object[] row : expected) {
            Button button = find((ViewGroup) activity.getWindow().getDecorView(), (String) row[0]);
            // The image's animation is cleared before each click, so getAnimation shows only what
            // this button started and not the previous button's animation.
            image.clearAnimation();
            button.performClick();
            Animation animation = image.getAnimation();
            // The failure message names the label and the animation actually found.
            assertTrue(row[0] + " plays " + animation, ((Class<?>) row[1]).isInstance(animation));
            if (row[0].equals("blink")) assertTrue(animation.getRepeatCount() > 0);
        }
    }

    /**
     * Depth-first search for the first Button whose text equals the label exactly; returns null
     * when none matches.
     */
    private static Button find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof Button && ((Button) group.getChildAt(i)).getText().toString().equals(text)) {
                return (Button) group.getChildAt(i);
            }
            if (group.getChildAt(i) instanceof ViewGroup) {
                Button b = find((ViewGroup) group.getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }
}
