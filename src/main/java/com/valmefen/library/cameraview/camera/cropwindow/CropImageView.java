/*
 * Shows a bitmap fit-centred and, while the rectangle is visible, draws a crop rectangle in view
 * coordinates with the area around it shaded. The rectangle is built lazily from the image bounds
 * whenever it is empty, and is emptied on a new bitmap or a size change so it is rebuilt for the
 * new layout. On touch-down the code picks which edges follow the finger; moves then shift those
 * edges, clamped to the image and to a minimum size. getCroppedImage maps the rectangle back
 * through the inverse image matrix to bitmap pixels.
 */
package com.valmefen.library.cameraview.camera.cropwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The crop screen's image with a crop rectangle over it. Dragging an edge or corner of the
 * rectangle resizes it, dragging inside moves it; it stays within the image. getCroppedImage cuts
 * the rectangle's part out of the image.
 */
public class CropImageView extends AppCompatImageView {
    /**
     * The smallest side the rectangle can be resized to, capped in drag by the image's shorter
     * side.
     */
    private static final float MIN_SIZE_DP = 48f;
    /**
     * A touch this close to an edge grabs it, and a touch this far outside the rectangle still
     * starts a gesture.
     */
    private static final float EDGE_TOUCH_DP = 24f;

    private final Paint mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadePaint = new Paint();
    private final RectF mCropRect = new RectF();
    private Bitmap mBitmap;
    private boolean mRectVisible;
    private boolean mDragLeft, mDragTop, mDragRight, mDragBottom;
    /**
     * Each move applies only the change since the previous event.
     */
    private float mLastX, mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getImageBounds relies on the matrix that this scale type sets.
        setScaleType(ScaleType.FIT_CENTER);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setColor(Color.WHITE);
        mRectPaint.setStrokeWidth(dp(2f));
        mShadePaint.setColor(0x99000000);
    }

    private float dp(float value) {
        // At density 2, 48 dp becomes 96 pixels.
        return value * getResources().getDisplayMetrics().density;
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // Emptied so the rectangle is rebuilt from the new image's bounds on the next draw or
        // touch.
        mCropRect.setEmpty();
        super.setImageBitmap(bitmap);
    }

    public void setRectVisible(boolean visible) {
        mRectVisible = visible;
        invalidate();
    }

    /**
     * Where the image is drawn in this view.
     */
    private RectF getImageBounds() {
        RectF bounds = new RectF();
        if (mBitmap != null) {
            bounds.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            // The image matrix maps bitmap pixels into the padded content area, so the padding is
            // added after it. A 1000×500 bitmap fit into a 500×500 area is scaled by 0.5 and spans
            // 0,125 to 500,375.
            getImageMatrix().mapRect(bounds);
            bounds.offset(getPaddingLeft(), getPaddingTop());
        }
        return bounds;
    }

    /**
     * The rectangle starts a tenth inside the image on each side.
     */
    private void ensureCropRect() {
        if (mCropRect.isEmpty()) {
            RectF bounds = getImageBounds();
            mCropRect.set(bounds);
            // For 500×250 bounds, the rectangle sits 50 in from the left and right and 25 in from
            // the top and bottom.
            mCropRect.inset(bounds.width() / 10, bounds.height() / 10);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCropRect.setEmpty();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mRectVisible || mBitmap == null) {
            return;
        }
        ensureCropRect();
        RectF bounds = getImageBounds();
        // Full-width bands above and below, then side bands only between the rectangle's top and
        // bottom, so no area is shaded twice.
        canvas.drawRect(bounds.left, bounds.top, bounds.right, mCropRect.top, mShadePaint);
        canvas.drawRect(bounds.left, mCropRect.bottom, bounds.right, bounds.bottom, mShadePaint);
        canvas.drawRect(bounds.left, mCropRect.top, mCropRect.left, mCropRect.bottom, mShadePaint);
        canvas.drawRect(mCropRect.right, mCropRect.top, bounds.right, mCropRect.bottom, mShadePaint);
        canvas.drawRect(mCropRect, mRectPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mRectVisible || mBitmap == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ensureCropRect();
                float edge = dp(EDGE_TOUCH_DP);
                RectF outer = new RectF(mCropRect);
                outer.inset(-edge, -edge);
                if (!outer.contains(x, y)) {
                    // Declining the touch-down keeps the rest of that gesture from reaching this
                    // view.
                    return false;
                }
                // Left beats right, and top beats bottom, when both are within reach. A touch near
                // no edge sets all four flags, which drag treats as a move. With a 24 px reach and
                // sides at 100 and 300, x 110 grabs the left side and x 200 grabs none.
                mDragLeft = Math.abs(x - mCropRect.left) < edge;
                mDragRight = !mDragLeft && Math.abs(x - mCropRect.right) < edge;
                mDragTop = Math.abs(y - mCropRect.top) < edge;
                mDragBottom = !mDragTop && Math.abs(y - mCropRect.bottom) < edge;
                if (!(mDragLeft || mDragRight || mDragTop || mDragBottom)) {
                    mDragLeft = mDragRight = mDragTop = mDragBottom = true;
                }
                mLastX = x;
                mLastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                drag(x - mLastX, y - mLastY);
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            // Up and cancel are consumed; the flags stay as they are until the next touch-down.
            default:
                return true;
        }
    }

    private void drag(float dx, float dy) {
        RectF bounds = getImageBounds();
        // Left and right are both set only in the move case, since right needs left unset. The
        // offset is clamped so the whole rectangle stays inside the image.
        if (mDragLeft && mDragRight) {
            mCropRect.offset(clamp(dx, bounds.left - mCropRect.left, bounds.right - mCropRect.right),
                    clamp(dy, bounds.top - mCropRect.top, bounds.bottom - mCropRect.bottom));
            return;
        }
        // Takes 48 dp unless the image's shorter side is smaller.
        float min = Math.min(dp(MIN_SIZE_DP), Math.min(bounds.width(), bounds.height()));
        if (mDragLeft) {
            // With bounds from 0 to 500, a right side at 300 and a minimum of 48, left stays
            // within 0 to 252.
            mCropRect.left = clamp(mCropRect.left + dx, bounds.left, mCropRect.right - min);
        } else if (mDragRight) {
            mCropRect.right = clamp(mCropRect.right + dx, mCropRect.left + min, bounds.right);
        }
        if (mDragTop) {
            mCropRect.top = clamp(mCropRect.top + dy, bounds.top, mCropRect.bottom - min);
        } else if (mDragBottom) {
            mCropRect.bottom = clamp(mCropRect.bottom + dy, mCropRect.top + min, bounds.bottom);
        }
    }

    /**
     * The part of the image under the crop rectangle, in the image's own pixels; the whole image
     * while the view has no size yet.
     */
    public Bitmap getCroppedImage() {
        if (mBitmap == null) {
            return null;
        }
        ensureCropRect();
        RectF rect = new RectF(mCropRect);
        // Moves the rectangle into content coordinates before the inverse matrix is applied.
        rect.offset(-getPaddingLeft(), -getPaddingTop());
        Matrix inverse = new Matrix();
        // With no view size, the bounds and so the rectangle are empty, and the whole bitmap is
        // returned; the same happens if the matrix cannot be inverted.
        if (rect.isEmpty() || !getImageMatrix().invert(inverse)) {
            return mBitmap;
        }
        inverse.mapRect(rect);
        // For the 1000×500 bitmap at scale 0.5, a content rectangle from 50,150 to 450,350 maps to
        // 100,50 to 900,450, giving an 800×400 crop. The clamps keep the region inside the bitmap
        // with at least one pixel on each side.
        int left = (int) clamp(Math.round(rect.left), 0, mBitmap.getWidth() - 1);
        int top = (int) clamp(Math.round(rect.top), 0, mBitmap.getHeight() - 1);
        int width = (int) clamp(Math.round(rect.width()), 1, mBitmap.getWidth() - left);
        int height = (int) clamp(Math.round(rect.height()), 1, mBitmap.getHeight() - top);
        return Bitmap.createBitmap(mBitmap, left, top, width, height);
    }

    /**
     * The view as shown (image, shade and rectangle); null while it has no size.
     */
    public Bitmap getScreenShotBitmap() {
        if (getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        Bitmap screenShot = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the current image and, while the rectangle is visible, the shade and the
        // rectangle.
        draw(new Canvas(screenShot));
        return screenShot;
    }
}
