/*
 * Receives a tab tap with its view and that tab's TabBarConfig.
 */
package com.valmefen.library.ui.interfaces;

import android.view.View;

import com.valmefen.library.ui.config.TabBarConfig;

public interface OnTabBarClickListener {

    public void onClick(View view, TabBarConfig tabBarConfig);
}
