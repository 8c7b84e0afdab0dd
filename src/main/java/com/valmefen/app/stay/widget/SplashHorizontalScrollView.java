/*
 * A horizontal scroll view that ignores ACTION_DOWN. Both touch hooks return false for that action
 * and pass every other action to HorizontalScrollView.
 */
package com.valmefen.app.stay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class SplashHorizontalScrollView extends HorizontalScrollView {
    /*
     * Constructor을  생성한다.
     */
    public SplashHorizontalScrollView(Context context) {
        super(context);
    }
    public SplashHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SplashHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /*
     * down 이벤트는 무시하고 그 외의 이벤트는 기본 처리한다.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting the down leaves it to the children. A later drag can still be taken
        // over here, because the base class gets every other action.
        boolean intercepted = ((ev.getAction() != MotionEvent.ACTION_DOWN)) ? super.onInterceptTouchEvent(ev) : false;
        return intercepted;
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Under Android's touch dispatch, returning false for the down means this view gets the
        // rest of the gesture only through a child that took the down and a later intercept.
        boolean consumed = ((ev.getAction() != MotionEvent.ACTION_DOWN)) ? super.onTouchEvent(ev) : false;
        return consumed;
    }
}
