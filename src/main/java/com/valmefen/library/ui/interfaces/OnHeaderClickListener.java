/*
 * Receives taps on default header parts, with the matching HeaderConfig value.
 */
package com.valmefen.library.ui.interfaces;

import android.view.View;

import com.valmefen.library.ui.config.HeaderConfig;

public interface OnHeaderClickListener {

    public void onClick(View view, HeaderConfig.DefaultHeader headerConfig);
}
