/*
 * Builds a header variant by inflating a fixed layout that holds a title and back, push and
 * setting icons into this LinearLayout. Only the back icon's visibility comes from the headerStyle
 * back attribute, and it is hidden by default. Taps on back, push and setting go to onClick, which
 * turns the view id into a HeaderConfig.MyPageHeader value for the listener given to
 * setOnMyPageHeaderClickListener. Each method catches and prints its exceptions.
 */
package com.valmefen.library.ui.header;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valmefen.library.ui.R;
import com.valmefen.library.ui.config.HeaderConfig;
import com.valmefen.library.ui.interfaces.OnMyPageHeaderClickListener;

public class MyPageHeader extends LinearLayout implements View.OnClickListener{

    /**
     * Null until setOnMyPageHeaderClickListener is called; taps are dropped while it is null.
     */
    public OnMyPageHeaderClickListener mListener;
    public View mRootView;
    public TextView mTitle;
    public ImageView mBack;
    public ImageView mPush;
    public ImageView mSetting;

    public MyPageHeader(Context context) {
        super(context);
        initLayout(context, null, 0);
    }

    public MyPageHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout(context, attrs, 0);
    }

    public MyPageHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context, attrs, defStyleAttr);
    }

    /**
     * As in the default header, the layout is attached to this view, so mRootView is this view. No
     * title text is read from attributes here.
     */
    public void initLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mRootView = inflater.inflate(R.layout.interpark_ui_header_mypage, this, true);
            mTitle = mRootView.findViewById(R.id.title);
            mBack = mRootView.findViewById(R.id.back);
            mPush = mRootView.findViewById(R.id.push);
            mSetting = mRootView.findViewById(R.id.setting);

            TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.headerStyle, defStyleAttr, defStyleAttr);
            setVisible(mBack, attr.getBoolean(R.styleable.headerStyle_back, false));
            attr.recycle();

            // The title gets no click listener. If an id is missing from the layout, the loop
            // stops at a NullPointerException, which is caught below.
            for(View view : new View[]{mPush, mSetting, mBack}) {
                view.setOnClickListener(this);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if(mListener != null) {
                // Each tap calls the listener at most once. For example, a tap on the view with id
                // setting passes SETTING, and an unmatched id passes nothing.
                int id  = view.getId();
                if(id == R.id.push) {
                    mListener.onClick(view, HeaderConfig.MyPageHeader.PUSH);
                } else if(id == R.id.setting) {
                    mListener.onClick(view, HeaderConfig.MyPageHeader.SETTING);
                } else if(id == R.id.back) {
                    mListener.onClick(view, HeaderConfig.MyPageHeader.BACK);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnMyPageHeaderClickListener(OnMyPageHeaderClickListener onMyPageHeaderClickListener) {
        mListener = onMyPageHeaderClickListener;
    }

    /**
     * A false flag hides with GONE, so the icon takes no space; a null view is skipped.
     */
    public void setVisible(View view, boolean isVisible) {
        try {
            if(view != null) {
                if (isVisible) {
                    view.setVisibility(VISIBLE);
                } else {
                    view.setVisibility(GONE);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only BACK and PUSH are handled; any other value, such as SETTING, changes nothing. Returns
     * this for chaining.
     */
    public MyPageHeader setVisible(HeaderConfig.MyPageHeader headerConfig, boolean isVisible) {
        try {
            if(headerConfig == HeaderConfig.MyPageHeader.BACK) {
                setVisible(mBack, isVisible);
            } else if(headerConfig == HeaderConfig.MyPageHeader.PUSH) {
                setVisible(mPush, isVisible);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return this;
    }
}
