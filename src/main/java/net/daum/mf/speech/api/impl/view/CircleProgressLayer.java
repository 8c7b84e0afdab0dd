/*
 * Draws a gray circular track with a blue arc over it that shows progress as a percentage of a
 * full turn. The center comes from fractions of the canvas size. The radius and stroke width are
 * fixed by setters, while progress is held in an AtomicInteger and read once per draw.
 */
package net.daum.mf.speech.api.impl.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.concurrent.atomic.AtomicInteger;

public class CircleProgressLayer {
	
	private int mCircleWidth;
	private float mStartXRatio = 0.5f;
	private float mStartYRatio = 0.5f;
	private float mRadius;
	private AtomicInteger mProgress = new AtomicInteger(0);	
	private Paint paint = new Paint();
	private RectF arcRegion = new RectF();
	
	public CircleProgressLayer(){
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
	}
	
	public void setCenterPositionRatio(float ratioWidth, float ratioHeight){
		mStartXRatio = ratioWidth;
		mStartYRatio = ratioHeight;
	}
	
	public void setRadius(float radius){
		this.mRadius = radius;
	}
	
	public void setCircleWidth(int circleWidth) {
		mCircleWidth = circleWidth;
	}
	
	public void setProgress(int progress) {
		mProgress.set(progress);
	}
	
	public void draw(Canvas canvas){
		// Nothing is drawn until setRadius gives a positive radius.
		if(canvas == null || mRadius <= 0){
			return;
		}
		paint.setColor(0xFFEBEBEB);
		paint.setStrokeWidth(mCircleWidth);
		// The int cast puts the center on a whole pixel; a width of 1081 at ratio 0.5 gives 540.
		float startX = (int) (canvas.getWidth() * mStartXRatio);
		float startY = (int) (canvas.getHeight() * mStartYRatio);
		canvas.drawCircle(startX, startY, mRadius, paint);
		
		int currentProgress = mProgress.get();
		// At progress 0 only the gray track shows.
		if(currentProgress != 0){
			paint.setColor(0xFF4384F0);
			// The arc bounds match the track's circle and keep the stroke width set above, so the
			// arc lies exactly on the track.
			arcRegion.set(startX - mRadius, startY - mRadius, startX + mRadius, startY + mRadius);
			// Angle 270 is twelve o'clock and the sweep runs clockwise; progress 50 sweeps 180
			// degrees.
			canvas.drawArc(arcRegion, 270, 360 * currentProgress / 100f, false, paint);
		}
	}

}
