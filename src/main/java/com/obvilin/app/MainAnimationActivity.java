/*
 * Shows the main_anim layout and offers six handlers, each loading one animation resource and
 * starting it on the imageView image. Each handler takes a View, the signature an android:onClick
 * layout attribute requires. clockwise plays myanimation and zoom plays clockwise. fade, blink,
 * move and slide play the resources of the same name.
 */
package com.obvilin.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class MainAnimationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_anim);
	}

	public void clockwise(View view) {
		ImageView image = (ImageView) findViewById(R.id.imageView);
		// The application context is enough to load an animation resource; the ImageView is looked
		// up again on every call.
		Animation animation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.myanimation);
		image.startAnimation(animation);
	}

	public void zoom(View view) {
		ImageView image = (ImageView) findViewById(R.id.imageView);
		Animation animation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.clockwise);
		image.startAnimation(animation);
	}

	public void fade(View view) {
		ImageView image = (ImageView) findViewById(R.id.imageView);
		Animation animation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fade);
		image.startAnimation(animation);
	}

	public void blink(View view) {
		ImageView image = (ImageView) findViewById(R.id.imageView);
		Animation animation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.blink);
		image.startAnimation(animation);
	}

	public void move(View view) {
		ImageView image = (ImageView) findViewById(R.id.imageView);
		Animation animation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.move);
		image.startAnimation(animation);
	}

	public void slide(View view) {
		ImageView image = (ImageView) findViewById(R.id.imageView);
		Animation animation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slide);
		image.startAnimation(animation);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true lets the options menu be shown, though nothing is added to it here.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		// Handle action bar item clicks.
		int id = item.getItemId();
		// Every item falls through to the base class handling.
		return super.onOptionsItemSelected(item);
	}
}
