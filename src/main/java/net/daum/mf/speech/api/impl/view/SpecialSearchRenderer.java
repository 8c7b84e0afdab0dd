/*
 * Renderer for SpeechRecognizerSurfaceView that stacks three layers around one shared circle. Each
 * drawFrame fills the background and then draws the bounce ring, the flying images and the
 * progress circle in that order, so later layers paint over earlier ones. The constructor converts
 * dip sizes to pixels and gives both circle layers the same radius. setStartPositionRatio moves
 * all three centers together. clearRendering resets the animation state but keeps the bitmaps,
 * which clearRandomBitmaps drops.
 */
package net.daum.mf.speech.api.impl.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.List;

import net.daum.mf.speech.api.SpeechRecognizerSurfaceView;

public class SpecialSearchRenderer implements SpeechRecognizerSurfaceView.Renderer{

	private final BounceLayer mBounceLayer;
	private int mBackgroundColor = Color.WHITE;
	private final int mCircleWidth; // default - 2dip
	private final int mRadius; // default - 41dip
	private FlyingImageLayer mFlyingImageLayer;
	private final CircleProgressLayer mCircleProgressLayer;
	private final int mMaxBounceWidth;

	public SpecialSearchRenderer(Context context){
		
		mBounceLayer = new BounceLayer(context);
		mFlyingImageLayer = new FlyingImageLayer(context);
		mCircleProgressLayer = new CircleProgressLayer();
		
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		mRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 41, displayMetrics);
		mBounceLayer.setRadius(mRadius);
		mCircleProgressLayer.setRadius(mRadius);
		mCircleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, displayMetrics);
		mCircleProgressLayer.setCircleWidth(mCircleWidth);
		// The largest ring width, in pixels, that setBounce can ask for.
		mMaxBounceWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, displayMetrics);
	}

	@Override
	public void sizeChanged(int width, int height) {
	    // called when the surface size has changed.
	}

	@Override
	public void drawFrame(Canvas canvas){
		// Painting the background covers whatever the previous frame drew.
		canvas.drawColor(mBackgroundColor);
		mBounceLayer.draw(canvas);
		mFlyingImageLayer.draw(canvas);
		mCircleProgressLayer.draw(canvas);
	}

	public void setBackgroundColor(int backgroundColor){
		mBackgroundColor = backgroundColor;
	}

	public void setStartPositionRatio(float ratioWidth, float ratioHeight){
		mBounceLayer.setCenterPositionRatio(ratioWidth, ratioHeight);
		mFlyingImageLayer.setCenterPositionRatio(ratioWidth, ratioHeight);
		mCircleProgressLayer.setCenterPositionRatio(ratioWidth, ratioHeight);
	}
	
	public void setRandomBitmaps(List<Bitmap> bitmapList){
		mFlyingImageLayer.setRandomBitmaps(bitmapList);
	}

	public void addIncrementalRandomFlyingImage(boolean isRotation){
		mFlyingImageLayer.addIncrementalRandomFlyingImage(isRotation);
	}
	
	public void setBounce(float range) { // range : 0.0 ~ 1.0
		// Scales the range into pixels: with 80px max, 0.5 asks for 40px, which BounceLayer takes
		// only if it exceeds the current width.
		mBounceLayer.setBounceWidth((int) (mMaxBounceWidth * range));
	}
	
	public void setProgress(int progress) { // progress : 0 ~ 100
		mCircleProgressLayer.setProgress(progress);
	}
	
	public void clearRendering() {
		mBounceLayer.clearBounceWidth();
		// Progress 0 hides the blue arc and leaves only the gray track.
		mCircleProgressLayer.setProgress(0);
		mFlyingImageLayer.clearFlyingImage();
	}
	
	public void clearRandomBitmaps(){
		mFlyingImageLayer.clearBitmaps();
	}
}
