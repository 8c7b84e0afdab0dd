/*
 * Builds a header bar by inflating a fixed layout into this LinearLayout. It then reads the
 * headerStyle attributes to fill the title, left and right texts and to show or hide the close,
 * back, home and search icons. Taps on those four icons and the two side texts go to onClick,
 * which turns the view id into a HeaderConfig.DefaultHeader value for the listener given to
 * setOnHeaderClickListener. Callers can later change the title and toggle each part, or the whole
 * header, through the chainable setTitle and setVisible methods. Each method catches and prints
 * its exceptions instead of throwing them.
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
import com.valmefen.library.ui.interfaces.OnHeaderClickListener;

public class DefaultHeader  extends LinearLayout implements View.OnClickListener {

    /**
     * Null until setOnHeaderClickListener is called; while it is null, taps are ignored.
     */
    public OnHeaderClickListener mListener;
    public View mRootView;
    public TextView mTitle;
    public TextView mClose;
    public ImageView mBack;
    public ImageView mHome;
    public ImageView mSearch;
    public TextView mLeftText;
    public TextView mRightText;

    public DefaultHeader(Context context) {
        super(context);
        initLayout(context, null, 0);
    }

    public DefaultHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout(context, attrs, 0);
    }

    public DefaultHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context, attrs, defStyleAttr);
    }

    /**
     * Every constructor calls this, so the child views exist before any setter runs. Inflating
     * with attachToRoot set to true adds the layout as children of this view and returns this
     * view, so mRootView is the header itself and findViewById searches the inflated children.
     */
    public void initLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mRootView = inflater.inflate(R.layout.interpark_ui_header_default, this, true);
            mTitle = mRootView.findViewById(R.id.title);
            mClose = mRootView.findViewById(R.id.close);
            mBack = mRootView.findViewById(R.id.back);
            mHome = mRootView.findViewById(R.id.home);
            mSearch = mRootView.findViewById(R.id.search);
            mLeftText = mRootView.findViewById(R.id.left_text);
            mRightText = mRootView.findViewById(R.id.right_text);

            TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.headerStyle, defStyleAttr, defStyleAttr);
            // Attributes missing from the XML give null strings and false flags. A text view then
            // gets empty text but keeps its layout-defined visibility, and an icon is set to GONE.
            setTextView(mTitle, attr.getString(R.styleable.headerStyle_title));
            setTextView(mLeftText, attr.getString(R.styleable.headerStyle_leftText));
            setTextView(mRightText, attr.getString(R.styleable.headerStyle_rightText));

            setVisible(mClose, attr.getBoolean(R.styleable.headerStyle_close, false));
            setVisible(mBack, attr.getBoolean(R.styleable.headerStyle_back, false));
            setVisible(mHome, attr.getBoolean(R.styleable.headerStyle_home, false));
            setVisible(mSearch, attr.getBoolean(R.styleable.headerStyle_search, false));
            attr.recycle();

            // The title is left out, so tapping it never reaches the listener. If an id is missing
            // from the layout, setOnClickListener throws a NullPointerException here, which the
            // catch prints, and the views after it get no listener.
            for(View view : new View[]{mClose, mBack, mHome, mSearch, mLeftText, mRightText}) {
                view.setOnClickListener(this);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatch goes by view id, so any view carrying one of these ids is mapped; an unknown id
        // or a null listener does nothing. For example, a tap on the view with id back calls the
        // listener once with BACK.
        try {
            if(mListener != null) {
                int id  = view.getId();
                if(id == R.id.back) {
                    mListener.onClick(view, HeaderConfig.DefaultHeader.BACK);
                } else if(id == R.id.home) {
                    mListener.onClick(view, HeaderConfig.DefaultHeader.HOME);
                } else if(id == R.id.close) {
                    mListener.onClick(view, HeaderConfig.DefaultHeader.CLOSE);
                } else if(id == R.id.search) {
                    mListener.onClick(view, HeaderConfig.DefaultHeader.SEARCH);
                } else if(id == R.id.left_text) {
                    mListener.onClick(view, HeaderConfig.DefaultHeader.LEFT_TEXT);
                } else if(id == R.id.right_text) {
                    mListener.onClick(view, HeaderConfig.DefaultHeader.RIGHT_TEXT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnHeaderClickListener(OnHeaderClickListener onHeaderClickListener) {
        mListener = onHeaderClickListener;
    }

    /**
     * Non-null text is set and the view is forced VISIBLE. Null text clears the view to an empty
     * string without touching its visibility. A null view is skipped.
     */
    public void setTextView(TextView view, String text) {
        try {
            if(view != null) {
                if(text != null) {
                    view.setText(text);
                    view.setVisibility(VISIBLE);
                } else {
                    view.setText("");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 헤더의 제목을 설정한다.
     * @param title - 타이틀 문구
     */
    public DefaultHeader setTitle(String title) {
        try {
            mTitle.setText(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns this even when setting the text failed, so calls can chain, e.g.
        // setTitle("A").setVisible(BACK, true).
        return this;
    }

    /**
     * A false flag maps to GONE rather than INVISIBLE, so a hidden icon gives up its space in the
     * row to its neighbours. A null view is skipped.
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
     * Maps each HeaderConfig.DefaultHeader value to one child view, while NONE shows or hides the
     * whole header instead of a child. A value matching no branch changes nothing, and this is
     * still returned for chaining.
     */
    public DefaultHeader setVisible(HeaderConfig.DefaultHeader headerConfig, boolean isVisible) {
        try {
            if(headerConfig == HeaderConfig.DefaultHeader.BACK) {
                setVisible(mBack, isVisible);
            } else if(headerConfig == HeaderConfig.DefaultHeader.HOME) {
                setVisible(mHome, isVisible);
            } else if(headerConfig == HeaderConfig.DefaultHeader.CLOSE) {
                setVisible(mClose, isVisible);
            } else if(headerConfig == HeaderConfig.DefaultHeader.SEARCH) {
                setVisible(mSearch, isVisible);
            } else if(headerConfig == HeaderConfig.DefaultHeader.LEFT_TEXT) {
                setVisible(mLeftText, isVisible);
            } else if (headerConfig == HeaderConfig.DefaultHeader.RIGHT_TEXT) {
                setVisible(mRightText, isVisible);
            } else if(headerConfig == HeaderConfig.DefaultHeader.NONE) {
                if (isVisible) {
                    super.setVisibility(VISIBLE);
                } else {
                    super.setVisibility(GONE);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return this;
    }
}
