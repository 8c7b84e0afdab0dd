/*
 * Draws a ring just outside a circle that grows on demand and fades away frame by frame.
 * setBounceWidth raises the stroke width, and each draw paints a ring of that width and then
 * shrinks it by a fixed pixel step. The ring is gone once the width is no longer positive. The
 * center is given as fractions of the canvas size.
 */
package net.daum.mf.speech.api.impl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

import java.util.concurrent.atomic.AtomicInteger;

public class BounceLayer {

	private float mStartXRatio = 0.5f;
	private float mStartYRatio = 0.5f;
	private float mRadius;
	private final int mBounceDecrement; // default - 1.5dip

	/**
	 * Held in an AtomicInteger; setBounceWidth raises it, draw lowers it and clearBounceWidth
	 * zeroes it.
	 */
	private AtomicInteger mBounceWidth = new AtomicInteger(0);

	private Paint paint = new Paint();

	public BounceLayer(Context context) {
		mBounceDecrement = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f,
				context.getResources().getDisplayMetrics());

		paint.setColor(0xFFF2F2F2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
	}

	public void setCenterPositionRatio(float ratioWidth, float ratioHeight) {
		mStartXRatio = ratioWidth;
		mStartYRatio = ratioHeight;
	}

	public void setRadius(float radius) {
		this.mRadius = radius;
	}

	public void setBounceWidth(int width) {
		// Only a larger width is taken, so a weaker bounce never cuts short a ring that is still
		// shrinking.
		if (mBounceWidth.get() < width) {
			mBounceWidth.set(width);
		}
	}

	public void draw(Canvas canvas) {
		if (canvas == null || mRadius <= 0) {
			return;
		}
		int bounceWidth = mBounceWidth.get();
		if (bounceWidth > 0) {
			// The width can go below zero here; the positive check above then stops drawing until
			// a new width is set.
			mBounceWidth.set(bounceWidth - mBounceDecrement);

			paint.setStrokeWidth(bounceWidth);
			float startX = (int) (canvas.getWidth() * mStartXRatio);
			float startY = (int) (canvas.getHeight() * mStartYRatio);
			// The stroke is centered on the path, so adding half the width (integer division, 37
			// gives 18) puts the inner edge near mRadius.
			canvas.drawCircle(startX, startY, mRadius + bounceWidth / 2, paint);
		}
	}

	public void clearBounceWidth() {
		mBounceWidth.set(0);
	}

}
