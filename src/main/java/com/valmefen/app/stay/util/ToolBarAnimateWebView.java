/*
 * Animates a view's height frame by frame inside a RelativeLayout, changing it by the bottom
 * view's height while keeping it placed below the header view.
 */
package com.valmefen.app.stay.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class ToolBarAnimateWebView extends Animation {

	private View webView;
	private int webViewHeight;

	private boolean isShow;

	public ToolBarAnimateWebView(boolean show, View webView, View headerView, View bottomView, int height) {
		this.webView = webView;
		this.isShow = show;
		this.viewHeader = headerView;
		this.viewBottom = bottomView;
		this.webViewHeight = height;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// Showing runs for 300 ms, while hiding takes only 30 ms.
		if (isShow)
			this.setDuration(300);
		else
			this.setDuration(30);
	}

	private View viewHeader;
	private View viewBottom;

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {

		int offset;
		// When showing, the offset falls from the bottom view's height to 0; when hiding, it rises
		// from 0 to that height.
		if (isShow)
			offset = (int) (viewBottom.getHeight() * (1 - interpolatedTime));
		else
			offset = (int) (viewBottom.getHeight() * interpolatedTime);

		// New params are built each frame with height webViewHeight plus offset. For example, a
		// height of 500 with a bottom height of 100 at time 0.5 gives 550.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, webViewHeight + offset);
		layoutParams.addRule(RelativeLayout.BELOW, viewHeader.getId());
		webView.setLayoutParams(layoutParams);
	}
}
