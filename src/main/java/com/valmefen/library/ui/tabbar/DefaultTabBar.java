/*
 * Builds a tab bar from a list of TabBarConfig entries held in memory. addItem and removeItem only
 * edit that list, and nothing shows on screen until apply runs. apply inflates one item layout per
 * entry, sets its image, tags the image with its config and adds the item to the container with
 * equal weight. Each apply also records config and view pairs in mViews, which isBackVisible later
 * searches for the BACK tab. A tap on a tab image reaches onClick, which reads the config back
 * from the view tag and passes it to the listener.
 */
package com.valmefen.library.ui.tabbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.valmefen.library.ui.R;
import com.valmefen.library.ui.config.TabBarConfig;
import com.valmefen.library.ui.interfaces.OnTabBarClickListener;

import java.util.ArrayList;

public class DefaultTabBar extends LinearLayout implements View.OnClickListener {

    private View mRootView;  // 기본화면
    /**
     * Holds the inflated tab items; each apply clears it first.
     */
    private LinearLayout mContainer; // 탭바 그룹을 담은 컨테이너
    public OnTabBarClickListener mListener; // 탭바 클릭이벤트

    // 탭바 설정과 뷰를 담은 클래스
    public class TabBarModel {
        private TabBarConfig tabbar;
        private View view;
        TabBarModel(TabBarConfig tabbar, View view) {
            this.tabbar = tabbar; // Config
            this.view = view; // Layout View
        }

        public TabBarConfig getTabBar() {
            return this.tabbar;
        }

        public View getView() {
            return this.view;
        }
    }

    private Context mContext;
    private int mBackIndex;
    private ArrayList<TabBarConfig> mList;  // 화면에 구현되는 탭바구현객체 소스
    /**
     * Null until the first apply with a non-empty list, then replaced by each such apply.
     */
    private ArrayList<TabBarModel> mViews;  // 화면에 구현된 탭바를 담은 클래스 배열
    public DefaultTabBar(Context context) {
        super(context);
        initLayout(context, null, 0);
    }

    public DefaultTabBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout(context, attrs, 0);
    }

    public DefaultTabBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context, attrs, defStyleAttr);
    }

    /**
     * mContext is kept for inflating tab items in apply. If inflation throws, mList stays null,
     * and addItem and removeItem then do nothing.
     */
    private void initLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        try {
            mContext = context;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mRootView = inflater.inflate(R.layout.interpark_ui_tabbar_default, this, true);
            mContainer = mRootView.findViewById(R.id.container);
            mList = new ArrayList<>();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 화면에 보여지는 탭바를 추가(add)하는 메소드
     * @param item - 추가할 탭바 객체
     */
    public DefaultTabBar addItem(TabBarConfig item) {
        // Changes only the pending list; call apply to show the new tab.
        if(mList != null) {
            mList.add(item);
        }
        return this;
    }

    /**
     * 탭바 제거(Remove)하는 메소드
     * @param position - 위치
     */
    public DefaultTabBar removeItem(int position) {
        // position must be in the range 0 to size minus 1, or ArrayList.remove throws
        // IndexOutOfBoundsException, which is not caught here. The change shows only after the
        // next apply.
        if(mList != null && mList.size() > 0) {
            mList.remove(position);
        }
        return this;
    }

    /**
     * Works on the views from the last apply, so it must be called after apply, and a later apply
     * drops this setting by inflating new views. Only the first BACK tab is changed, since the
     * loop breaks once it finds one.
     */
    public DefaultTabBar isBackVisible(boolean isBackVisible) {
        try {
            if (mViews != null && mViews.size() > 0) {
                for (TabBarModel tabBarModel : mViews) {
                    TabBarConfig tabBarConfig = tabBarModel.getTabBar();
                    if (TabBarConfig.BACK == tabBarConfig) {
                        tabBarModel.getView().setVisibility(isBackVisible ? VISIBLE : GONE);
                        break;
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 화면에 탭바를 실제적으로 적용 시켜주는 메소드
     */
    public DefaultTabBar apply() {
        // Each call first removes the views of the previous one. An empty list then leaves no
        // tabs, and mViews as it was.
        if(mContainer != null) {
            mContainer.removeAllViews();
        }
        if(mList != null && mList.size() > 0) {
            LinearLayout.LayoutParams params;

            mViews = new ArrayList<>();
            for (TabBarConfig config : mList) {
                // Inflated without a parent, so the item root's own layout params are not applied;
                // the params set below are used instead.
                LinearLayout mInfActor = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.interpark_ui_tabbar_default_item, null);
                ImageView mIvw = mInfActor.findViewById(R.id.footer_image);
                mIvw.setImageResource(config.getImage());
                mIvw.setOnClickListener(this);
                // The tag carries the config to onClick, which casts it back to TabBarConfig.
                mIvw.setTag(config);

                // Stores the item's root layout, not the image, so isBackVisible hides the whole
                // tab slot.
                mViews.add(new TabBarModel(config, mInfActor));

                // Width WRAP_CONTENT with weight 1 on every item splits the spare width equally;
                // with four tabs, each gets a quarter of the space left after their content.
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.weight = (float) 1.0;
                params.gravity = Gravity.CENTER;
                mInfActor.setLayoutParams(params);

                mContainer.addView(mInfActor);
            }
        }
        return this;
    }

    @Override
    public void onClick(View view) {
        try {
            if(mListener != null) {
                // Only tab images carry this listener and a TabBarConfig tag, so the cast yields
                // the config set in apply.
                mListener.onClick(view, (TabBarConfig) view.getTag());
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnTabBarClickListener(OnTabBarClickListener onTabBarClickListener) {
        mListener = onTabBarClickListener;
    }
}
