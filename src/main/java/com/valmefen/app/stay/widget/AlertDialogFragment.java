package com.valmefen.app.stay.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valmefen.app.stay.R;

/**
 * Arguments are kept in plain fields set by the constructors rather than in a Bundle, which is why
 * the ValidFragment lint check is suppressed.
 */
@SuppressLint("ValidFragment")
public class AlertDialogFragment extends DialogFragment {
    // 다이얼로그에 표시될 메시지
    private Object msg;
    // 다이얼로그 Positive Button Text
    private Object text_positive;
    // 다이얼로그 Negative Button Text
    private Object text_negative;
    // 다이얼로그 Neutral Button Text
    private Object text_neutral;
    // 다이얼로그 Positive Button Listener
    private DialogInterface.OnClickListener listener_positive;
    // 다이얼로그 Negative Button Listener
    private DialogInterface.OnClickListener listener_negative;
    // 다이얼로그 Neutral Button Listener
    private DialogInterface.OnClickListener listener_neutral;

    /**
     * Used only by the framework, which recreates a showing dialog after a rotation or a process
     * restore. The fields above are not kept then, so onCreate drops the recreated dialog.
     */
    public AlertDialogFragment() {
    }

    /**
     * 다이얼로그 생성
     * @param msg 다이얼로그에 표시될 메시지
     * @param text_positive Positive Button Text
     * @param listener_positive Positive Button Listener
     */
    public AlertDialogFragment(Object msg, Object text_positive, DialogInterface.OnClickListener listener_positive) {
        // Fields this constructor does not set stay null, so onCreateDialog adds no negative or
        // neutral button.
        this.msg                = msg;
        this.text_positive      = text_positive;

        this.listener_positive  = listener_positive;
    }

    /**
     * 다이얼로그 생성
     * @param msg 다이얼로그에 표시될 메시지
     * @param text_positive Positive Button Text
     * @param listener_positive Positive Button Listener
     * @param text_negative Negative Button Text
     * @param listener_negative Negative Button Listener
     */
    public AlertDialogFragment(Object msg, Object text_positive, DialogInterface.OnClickListener listener_positive, Object text_negative, DialogInterface.OnClickListener listener_negative) {
        // The neutral text and listener stay null, so only the positive and negative buttons are
        // added.
        this.msg                = msg;
        this.text_positive      = text_positive;
        this.text_negative      = text_negative;

        this.listener_positive  = listener_positive;
        this.listener_negative  = listener_negative;
    }

    /**
     * 다이얼로그 생성
     * @param msg 다이얼로그에 표시될 메시지
     * @param text_positive Positive Button Text
     * @param listener_positive Positive Button Listener
     * @param text_negative Negative Button Text
     * @param listener_negative Negative Button Listener
     * @param text_neutral Neutral Button Text
     * @param listener_neutral Neutral Button Listener
     */
    public AlertDialogFragment(Object msg, Object text_positive, DialogInterface.OnClickListener listener_positive, Object text_negative, DialogInterface.OnClickListener listener_negative, Object text_neutral, DialogInterface.OnClickListener listener_neutral) {
        this.msg                = msg;
        this.text_positive      = text_positive;
        this.text_negative      = text_negative;
        this.text_neutral       = text_neutral;

        this.listener_positive  = listener_positive;
        this.listener_negative  = listener_negative;
        this.listener_neutral   = listener_neutral;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the framework: without its message, buttons and listeners the dialog could
        // only be left open, so it is dismissed.
        if (savedInstanceState != null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title is always alert_title. Non-cancelable means the back key cannot close the
        // dialog, so only a button can.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
            .setTitle(R.string.alert_title)
            .setCancelable(false);

        // msg may be a literal String or a string resource id (Integer). Any other type, null
        // included, leaves the dialog without a message.
        if(msg instanceof String) builder.setMessage((String) msg);
        if(msg instanceof Integer) builder.setMessage((Integer) msg);

        // Each button follows the same String or Integer rule. A null text drops that button even
        // if a listener was given. A null listener still shows the button, and tapping it only
        // dismisses.
        if(text_positive instanceof String) builder.setPositiveButton((String) text_positive, listener_positive);
        if(text_positive instanceof Integer) builder.setPositiveButton((Integer) text_positive, listener_positive);

        if(text_negative instanceof String) builder.setNegativeButton((String) text_negative, listener_negative);
        if(text_negative instanceof Integer) builder.setNegativeButton((Integer) text_negative, listener_negative);

        if(text_neutral instanceof String) builder.setNeutralButton((String) text_neutral, listener_neutral);
        if(text_neutral instanceof Integer) builder.setNeutralButton((Integer) text_neutral, listener_neutral);

        AlertDialog dialog = builder.create();
        // Also keeps a tap outside the window from closing the dialog.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * 다이얼로그 보여주기
     * @param manager 다이얼로그를 보여주기 위해 필요한 매니저
     * @param tag 다이얼로그의 태그
     */
    @Override
    public void show (@NonNull FragmentManager manager, @Nullable String tag)
    {
        // An IllegalStateException from the transaction is swallowed, so a show that cannot be
        // performed is dropped without notice.
        try
        {
            // A destroyed manager cannot begin a transaction, so the dialog is not shown at all.
            if (!manager.isDestroyed())
            {
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag);
                // Commits even after the host's state has been saved, instead of throwing as the
                // default show() would.
                ft.commitAllowingStateLoss();
            }
        }
        catch (IllegalStateException e)
        {
            //Can not perform this action after onSaveInstanceState
        }
    }
}
