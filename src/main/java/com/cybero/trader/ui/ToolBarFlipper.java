package com.cybero.trader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The toolbars' flipper of account figures. Detaching it from a window whose receiver is already
 * unregistered throws IllegalArgumentException on some systems; it is stopped instead.
 */
public class ToolBarFlipper extends ViewFlipper {

	public ToolBarFlipper(Context context) {
		super(context);
	}

	public ToolBarFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		try {
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException e) {
			stopFlipping();
		}
	}
}
