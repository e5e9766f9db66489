package com.startapp.android.publish.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the StartApp SDK (not the real SDK): the banner is a plain labelled strip; no ad
 * service is reached.
 */
public class Banner extends TextView {
	public Banner(Context context) {
		super(context);
		setText("StartApp banner");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(30, 90, 160));
		setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
	}
}
