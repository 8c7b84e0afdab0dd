/*
 * A two-button alert dialog built with chained setters. The setters only store text and listeners.
 * onCreate inflates the layout and finds the views, and show() copies the stored text into them,
 * hiding any view whose text is null. A button tap runs its listener, if any, and then dismisses
 * the dialog.
 */
package com.valmefen.library.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valmefen.library.ui.R;

public class AlertDialog extends Dialog implements View.OnClickListener {

    private View mDivision;
    private Context mContext;
    private TextView mTitle, mMessage, mPositive, mNegative;
    private String mTitleText, mMessageText, mPositiveText, mNegativeText;
    private OnClickListener mPositiveListener;
    private OnClickListener mNegativeListener;

    public AlertDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        // Both buttons dismiss after running their listener, so a listener cannot keep the dialog
        // open.
        if (id == R.id.alert_positive) {
            if (mPositiveListener != null) {
                mPositiveListener.onClick();
            }
            dismiss();
        } else if (id == R.id.alert_negative) {
            if (mNegativeListener != null) {
                mNegativeListener.onClick();
            }
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interpark_ui_dialog_alert);

        mTitle = findViewById(R.id.alert_title);
        mMessage = findViewById(R.id.alert_message);
        mPositive = findViewById(R.id.alert_positive);
        mNegative = findViewById(R.id.alert_negative);
        mDivision = findViewById(R.id.alert_division);

        int[] ids = {
                R.id.alert_positive,
                R.id.alert_negative
        };

        // Only the two buttons get this click handler; the title and message do not react to taps.
        for (int i : ids) {
            findViewById(i).setOnClickListener(this);
        }
    }

    public AlertDialog setAlertCancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    /**
     * A null text hides the view and clears it. A non-null text, even an empty one, shows it. A
     * null view is left alone.
     */
    public void setTextView(TextView textView, String text) {
        if (textView == null || text == null) {
            if(textView!=null) {
                textView.setVisibility(View.GONE);
                textView.setText("");
            }
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }

    }

    public AlertDialog setTitle(String title) {
        mTitleText = title;
        return this;
    }

    public AlertDialog setMessage(String message) {
        mMessageText = message;
        return this;
    }

    public AlertDialog setPositiveButton(String text, OnClickListener listener) {
        mPositiveText = text;
        mPositiveListener = listener;
        return this;
    }

    public AlertDialog setNegativeButton(String text, OnClickListener listener) {
        mNegativeText = text;
        mNegativeListener = listener;
        return this;
    }

    @Override
    public void show() {
        // super.show() runs first because on the first show it calls onCreate, which finds the
        // views that setTextView needs. Text set after show() reaches the views only on the next
        // show().
        super.show();
        try {
            setTextView(mTitle, mTitleText);
            setTextView(mMessage, mMessageText);
            setTextView(mPositive, mPositiveText);
            setTextView(mNegative, mNegativeText);
            // The divider between the buttons shows only when both buttons have text; with one
            // button it is hidden.
            if (mPositiveText == null || mNegativeText == null) {
                mDivision.setVisibility(View.GONE);
            } else {
                mDivision.setVisibility(View.VISIBLE);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A callback without arguments, used by both buttons.
     */
    public interface OnClickListener {
        void onClick();
    }
}
