package com.valmefen.library.cameraview.gallery.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A square cell of the gallery grid holding the layout given to setLayout. Outside check mode the
 * view tagged "img_check" is hidden; the camera cell has none.
 */
public class PhotoPickGridItemLayout extends FrameLayout {
    private boolean mDefaultCamera;
    private boolean mCheckMode;

    public PhotoPickGridItemLayout(Context context) {
        super(context);
    }

    public void setDefaultCamera(boolean defaultCamera) {
        mDefaultCamera = defaultCamera;
    }

    public void setCheckMode(boolean checkMode) {
        mCheckMode = checkMode;
    }

    public void setLayout(int layout) {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layout, this, true);
        View check = findViewWithTag("img_check");
        if (!mDefaultCamera && check != null) {
            check.setVisibility(mCheckMode ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The cell itself, holding the inflated layout.
     */
    public View getInflateView() {
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
