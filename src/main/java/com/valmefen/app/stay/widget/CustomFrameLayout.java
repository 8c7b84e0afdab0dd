/*
 * A FrameLayout whose position can be read and set as a fraction of its own width or height, in
 * the getter and setter form that property animations address by name (xFraction, yFraction).
 */
package com.valmefen.app.stay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CustomFrameLayout extends FrameLayout {
    public CustomFrameLayout(Context context) {
        super(context);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getXFraction() {
        // At zero width the raw x is returned, because dividing by zero would give infinity or
        // NaN.
        return this.getWidth() == 0 ? this.getX() : (this.getX() / this.getWidth());
    }

    public float getYFraction() {
        return this.getHeight() == 0 ? this.getY() : (this.getY() / this.getHeight());
    }

    public void setXFraction(float fraction) {
        // With no width yet the view is parked at x = -9999, far off screen. Otherwise fraction
        // 0.5 on a width of 400 gives x = 200.
        this.setX(this.getWidth() > 0 ? (fraction * this.getWidth()) : -9999.0f);
    }

    public void setYFraction(float fraction) {
        this.setY(this.getHeight() > 0 ? (fraction * this.getHeight()) : 0);
    }

}
