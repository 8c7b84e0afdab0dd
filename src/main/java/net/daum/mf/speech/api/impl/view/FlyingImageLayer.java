/*
 * Animates bitmaps that appear at a center point and travel outward in straight lines.
 * addIncrementalRandomFlyingImage queues an item with a random bitmap, direction and optional
 * rotation. Each draw moves every queued item by one step, drops it once it nears a canvas edge,
 * and draws it scaled, rotated and faded through one shared Matrix and Paint. The queue is a
 * ConcurrentLinkedQueue, so draw's loop tolerates items being removed while it runs.
 * setRandomBitmaps must come before adding items, and clearBitmaps undoes it.
 */
package net.daum.mf.speech.api.impl.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.util.TypedValue;

import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FlyingImageLayer {
	
	private static final String TAG = "FlyingImageLayer";
	
	private float mStartXRatio = 0.5f;
	private float mStartYRatio = 0.5f;
	private final int mMoveSize; //default - 3dip
	private final int mFadeRange; // default - 30dip
	private final Matrix mMatrix;
	private final Paint mPaint;
	private ConcurrentLinkedQueue<FlyingImageItem> mFlyingImageItems = new ConcurrentLinkedQueue<FlyingImageItem>();
	
	private List<Bitmap> mRandomBitmaps;
	
	public FlyingImageLayer(Context context) {
		mMoveSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
		// Items fade over the last ten steps before an edge.
		mFadeRange = 10 * mMoveSize; // 3 * 10 = 30dip
		mMatrix = new Matrix();
		mPaint = new Paint();
	}
	
	public void setCenterPositionRatio(float ratioWidth, float ratioHeight){
		mStartXRatio = ratioWidth;
		mStartYRatio = ratioHeight;
	}
	
	public void draw(Canvas canvas){
		if(canvas == null){
			return;
		}
		for(FlyingImageItem item: mFlyingImageItems){
			drawFlyingImage(canvas, item);
		}
	}

	// every call of the method moves the item by mMoveSize; it is removed once it nears an edge
	private void drawFlyingImage(Canvas canvas, FlyingImageItem item) {
		// A createdTime of 0 marks an item that has never been drawn; it is placed at the center
		// here because the canvas size is only known at draw time.
		if(item.createdTime == 0){
			item.x = (int) (canvas.getWidth() * mStartXRatio);
			item.y = (int) (canvas.getHeight() * mStartYRatio);
			item.createdTime = System.currentTimeMillis();
		}else{
			item.x += Math.cos(item.angle) * mMoveSize;
			item.y += Math.sin(item.angle) * mMoveSize;
		}
		
		// Distance to the nearest edge; at (50, 400) on a 1080×1920 canvas this is min(50, 1030,
		// 400, 1520) = 50.
		float nearestSide = Math.min(Math.min(item.x, Math.abs(item.x - canvas.getWidth())),
				Math.min(item.y, Math.abs(item.y - canvas.getHeight())));

		// Removing the item inside draw's loop is allowed by the concurrent queue's iterator.
		if(mMoveSize > nearestSide){
			mFlyingImageItems.remove(item);
			return;
		}
		
		mMatrix.reset();
		// Offsets by half the scaled bitmap size so the image is centered on (x, y); a 100px
		// bitmap at size 0.2 is 20px wide and shifted 10px.
		mMatrix.preTranslate(item.x - item.bitmap.getWidth() * item.size / 2, item.y - item.bitmap.getHeight() * item.size / 2);
		mMatrix.preScale(item.size, item.size);
		
		// A rotation of 0 means no rotation; the turn is about the item's center.
		if(item.rotation > 0){
			mMatrix.postRotate(item.rotation, item.x, item.y);
		}
		
		mPaint.reset();
		if(item.incremental){
			// The size grows 0.01 per frame after the matrix is built, so the new size shows on
			// the next frame; from 0.2 it reaches 1.0 after 80 frames.
			item.size = item.size + 0.01f; // 0.2 -> 1
			if(item.size > 1.0f){
				item.size = 1.0f;
			}
			// At size 0.5 the alpha is 100; from about size 0.75 the floor of 50 applies.
			int alpha = (int) (200 * (1 - item.size));
			alpha = alpha < 50 ? 50 : alpha;
			mPaint.setAlpha(alpha);
		}else{
			int alphaValue = 255;
			if(nearestSide > mFadeRange){
				alphaValue = 255;
			}else{
				// Fades in step with the distance to the edge; halfway through the fade range
				// gives 127.
				alphaValue = (int) (255 * nearestSide / mFadeRange);
			}
	
			mPaint.setAlpha(alphaValue);
		}
		
		canvas.drawBitmap(item.bitmap, mMatrix, mPaint);
	}

	public void setRandomBitmaps(List<Bitmap> bitmapList){
		mRandomBitmaps = bitmapList;
	}
	
	public void addIncrementalRandomFlyingImage(boolean isRotation){
		if(mRandomBitmaps == null){
			Log.e(TAG, "random bitmaps is null");
			return;
		}
		FlyingImageItem item = new FlyingImageItem();
		item.size = 0.2f;
		item.incremental = true;
		item.angle = new Random().nextInt(360);
		
		if(isRotation){
			item.rotation = new Random().nextInt(360);
		}
		
		// The bitmap list must not be empty, since Random.nextInt(0) throws
		// IllegalArgumentException.
		item.bitmap = mRandomBitmaps.get(new Random().nextInt(mRandomBitmaps.size()));
		
		mFlyingImageItems.add(item);
	}
	
	public void clearFlyingImage() {
		mFlyingImageItems.clear();
	}
	
	public void clearBitmaps(){
		if(mRandomBitmaps != null){
			// This empties the caller's own list, because setRandomBitmaps stores the reference it
			// is given.
			mRandomBitmaps.clear();
			mRandomBitmaps = null;
		}
	}
	
	private static class FlyingImageItem{
		private float x, y; // current center point
		private int angle; // moving direction
		private int rotation; // draw image rotation
		private float size; // image size from 0.2 to 1.0
		private boolean incremental; // increasing image or not
		private Bitmap bitmap; // image bitmap
		/**
		 * Only zero versus non-zero is read, to detect the first draw.
		 */
		private long createdTime;
	}
}
