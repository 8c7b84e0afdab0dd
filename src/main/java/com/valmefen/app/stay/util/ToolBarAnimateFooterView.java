/*
 * Slides a footer view vertically by its own height over 300 ms: into place when showing, out of
 * place when hiding.
 */
package com.valmefen.app.stay.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ToolBarAnimateFooterView extends Animation {

	private View viewFooter;
	private boolean isShow;

	public ToolBarAnimateFooterView(boolean show, View footerView) {
		this.viewFooter = footerView;
		this.isShow = show;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		this.setDuration(300);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {

		// When showing, the offset falls from full height to 0; when hiding, it rises from 0. For
		// example, height 120 at time 0.25 gives 90 or 30.
		float offset = (isShow ? (viewFooter.getHeight() * (1 - interpolatedTime)) : viewFooter.getHeight() * interpolatedTime);

		viewFooter.setTranslationY(offset);
	}
}
