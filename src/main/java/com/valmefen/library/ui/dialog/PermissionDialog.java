/*
 * Full-screen permission notice that lists required and optional permissions as rows built from
 * PermissionConfig. Callers set the two lists with setItems before the first show(), because
 * onCreate builds the rows once from whatever lists are set then. An empty list hides its
 * container and shows its placeholder text instead. The confirm button runs the listener, if set,
 * and then dismisses. The back key and outside touches cannot cancel the dialog.
 */
package com.valmefen.library.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmefen.library.ui.R;
import com.valmefen.library.ui.config.PermissionConfig;
import com.valmefen.library.ui.interfaces.OnPermissionClickListener;

import java.util.ArrayList;

public class PermissionDialog extends Dialog {

    public RelativeLayout mRootView;
    public LinearLayout mPermView, mPermOptView;
    public TextView mNoPermView, mNoPermOptView, mConfirmBtn;
    /**
     * Both lists start empty, so without setItems both sections show their placeholders.
     */
    public ArrayList<PermissionConfig> mPermData = new ArrayList<>();
    public ArrayList<PermissionConfig> mPermOptData = new ArrayList<>();
    public String mAppName;
    private OnPermissionClickListener mOnPermissionClickListener;
    private Context mContext;

    public PermissionDialog(Context context, String appNm) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mContext = context;
        this.mAppName = appNm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window setup failures are only logged and do not stop the content from being built.
        try {
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            // A new LayoutParams starts from default window values, so only the dim flag and a
            // half-strength dim are set on top of them.
            WindowManager.LayoutParams layout = new WindowManager.LayoutParams();
            layout.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            layout.dimAmount = 0.5f;
            getWindow().setAttributes(layout);
        }
        catch ( Exception e ) { e.printStackTrace(); }

        setContentView(R.layout.interpark_ui_permission_dialog);

        mRootView = findViewById(R.id.rl_perm_root);
        mPermView = findViewById(R.id.ll_perm_list);
        mNoPermView = findViewById(R.id.tv_no_perm);
        mPermOptView = findViewById(R.id.ll_perm_opt_list);
        mNoPermOptView = findViewById(R.id.tv_no_perm_opt);
        mConfirmBtn = findViewById(R.id.tv_ok);

        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnPermissionClickListener != null) {
                    mOnPermissionClickListener.onClick();
                }
                PermissionDialog.this.dismiss();
            }
        });

        // Rows are added only here, once per onCreate. Items set later are not shown unless
        // addItemView is called.
        if(mPermData != null && mPermData.size() > 0) {
            for(PermissionConfig item : mPermData) {
                addItemView(item, false);
            }
        } else {
            mNoPermView.setVisibility(View.VISIBLE);
            mPermView.setVisibility(View.GONE);
        }

        if(mPermOptData != null && mPermOptData.size() > 0) {
            for(PermissionConfig item : mPermOptData) {
                addItemView(item, true);
            }
        } else {
            mNoPermOptView.setVisibility(View.VISIBLE);
            mPermOptView.setVisibility(View.GONE);
        }

        // Without an app name, the header and the settings path keep the layout's own text.
        if(!TextUtils.isEmpty(mAppName)) {
            TextView mPermTopView = findViewById(R.id.tv_perm_top);
            mPermTopView.setText(mAppName + " 앱 이용을 위한 권한 안내");

            TextView mChangePermView = findViewById(R.id.tv_change_perm);
            String changeMessage = "설정 > 애플리케이션 관리자 > " + mAppName + " > 권한";
            mChangePermView.setText(changeMessage);
        }
    }

    /**
     * Stores the list by reference and ignores null, so a null call keeps the previous list.
     */
    public void setItems(ArrayList<PermissionConfig> items, boolean isOpt) {
        if(items == null) return;

        if(isOpt) {
            mPermOptData = items;
        } else {
            mPermData = items;
        }
    }

    public void setOnPermissionClickListener(OnPermissionClickListener listener) {
        this.mOnPermissionClickListener = listener;
    }

    public void addItemView(PermissionConfig item, boolean isOpt) {
        if(item == null) return;

        LayoutInflater layoutInflater = getLayoutInflater();
        // mPermView is passed only for layout params, with attachToRoot false; the row is attached
        // below to the container chosen by isOpt. This needs the views that onCreate finds.
        View view = layoutInflater.inflate(R.layout.interpark_ui_permission_item, mPermView, false);

        TextView title = view.findViewById(R.id.tv_perm_title);
        title.setText(item.title);

        TextView desc = view.findViewById(R.id.tv_perm_desc);
        desc.setText(item.desc);

        ImageView icon = view.findViewById(R.id.iv_perm_icon);
        icon.setImageResource(item.icon);

        if(isOpt) {
            mPermOptView.addView(view);
        } else {
            mPermView.addView(view);
        }
    }

    @Override
    public void show() {
        super.show();
    }
}
