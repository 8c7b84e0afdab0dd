/*
 * Receives taps on my-page header icons, with the matching HeaderConfig value.
 */
package com.valmefen.library.ui.interfaces;

import android.view.View;

import com.valmefen.library.ui.config.HeaderConfig;

public interface OnMyPageHeaderClickListener {

    public void onClick(View view, HeaderConfig.MyPageHeader headerConfig);
}
