/*
 * A loading dialog with its content set in the constructor, a transparent background and no
 * dimming behind it.
 */
package com.valmefen.library.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.valmefen.library.ui.R;

public class ProgressDialog extends Dialog {

    public ProgressDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.interpark_ui_progress_dialog);

        initDialog();
    }

    private void initDialog() {
        try {
            setCanceledOnTouchOutside(true);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // FLAG_NOT_TOUCH_MODAL passes touches outside the dialog to the windows behind it.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
