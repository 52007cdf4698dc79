/*
 * Replaces the activity's content with a freshly inflated layout given by resource ID "to",
 * animated with the platform slide_in_left animation. "from" is only logged, and the old view is
 * not animated.
 */
package com.obvilin.app;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class Transition {

    MainActivity main;

    public Transition(MainActivity activity) {
        super();
        main = activity;
    }

    public void doTranition(int from, int to) {
        Log.d("Transition", "Transition de " + from + " vers " + to);

        // The null parent means layout params from the XML root are not applied during inflation.
        View newScreen = main.getLayoutInflater().inflate(to, null, false);

        Animation animation = AnimationUtils.loadAnimation(main.getBaseContext(),
                android.R.anim.slide_in_left);

        newScreen.startAnimation(animation);

        main.setContentView(newScreen);
    }

}
