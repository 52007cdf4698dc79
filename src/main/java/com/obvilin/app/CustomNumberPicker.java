/*
 * Extends NumberPicker to restyle its text field. Each of the three addView overloads first calls
 * the superclass, then loads a font from the app's assets and passes the new child to updateView.
 * Only an EditText child is changed: it gets that font, size 30 and the gray color resource.
 */
package com.obvilin.app;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

public class CustomNumberPicker extends NumberPicker {

    /**
     * Each addView overwrites this field with the asset font, so a value set through setFace lasts
     * only until the next child is added.
     */
    Typeface face;

    public CustomNumberPicker(Context context,AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setFace(Typeface face){
    	this.face = face;
    }
    
    @Override
    public void addView(View child) {

        super.addView(child);

        face = Typeface.createFromAsset(getContext().getAssets(), "fonts/Knockout-HTF49-Liteweight.ttf");
        updateView(child);

    }   

    @Override
    public void addView(View child, int index,
            ViewGroup.LayoutParams params) {

        super.addView(child, index, params);

        face = Typeface.createFromAsset(getContext().getAssets(), "fonts/Knockout-HTF49-Liteweight.ttf");
        updateView(child);

    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {

        super.addView(child, params);

        face = Typeface.createFromAsset(getContext().getAssets(), "fonts/Knockout-HTF49-Liteweight.ttf");
        updateView(child);

    }

    private void updateView(View view) {
        if(view instanceof EditText){
            ((EditText) view).setTypeface(face);
            ((EditText) view).setTextSize(30);
            ((EditText) view).setTextColor(getResources().getColor(R.color.gris));
        }       
    }
}
