/*
 * Builds an overlay menu on top of the activity's content. init adds a hidden vertical panel of
 * four buttons, centred on screen, and a Menu button pinned to the top right; both go in through
 * addContentView, so they sit above whatever layout the activity already set. The Menu button
 * shows the panel, and each panel button hides it before it acts. Exit, and Back on a closed
 * panel, both go through exit, which reports to the listener and then finishes the activity.
 * setListener must be called before any click, because every handler calls the listener without a
 * null check, and init must run before onBackPressed, which reads panel.
 */
package com.menu.panel;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralnoren.jxtg.JXTGEngine;

import electric.screen.prank.blackmamba.MenuListener;

/**
 * The on-screen menu: a button in the top right corner opens a panel with Colour, Rate, More and
 * Exit, each reported to the MenuListener.
 */
public class MenuPanel {

	private final Activity activity;
	private final String protocol;
	/**
	 * Set after construction. A click that arrives while this is still null throws
	 * NullPointerException.
	 */
	private MenuListener listener;
	/**
	 * Created by init. The click handlers and onBackPressed use its visibility as the only record
	 * of whether the menu is open.
	 */
	private LinearLayout panel;

	public MenuPanel(Activity activity, String protocol) {
		this.activity = activity;
		this.protocol = protocol;
	}

	public void setListener(MenuListener listener) {
		this.listener = listener;
	}

	public void init() {
		panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.VERTICAL);
		// An alpha of 200 out of 255 leaves the dark grey panel slightly see-through over the
		// content.
		panel.setBackgroundColor(Color.argb(200, 40, 40, 40));
		// GONE rather than INVISIBLE, so the closed panel takes no layout space. The panel starts
		// closed, and only the Menu button opens it.
		panel.setVisibility(View.GONE);
		addButton("Colour", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
				// The pick request comes before the change event, so the listener always receives
				// them in that order for a Colour press.
				listener.onColorPickRequested();
				listener.onChangeEvent();
			}
		});
		addButton("Rate", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
				JXTGEngine.rate(activity);
				listener.onRateEvent();
			}
		});
		addButton("More", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
				JXTGEngine.showRecommend(activity);
				listener.onAdEvent();
			}
		});
		addButton("Exit", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});
		// addButton appends, so the buttons stack top to bottom in the order they were added
		// above.
		activity.addContentView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		Button menu = new Button(activity);
		menu.setText("Menu");
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				panel.setVisibility(View.VISIBLE);
				listener.onShowEvent();
			}
		});
		// Added after the panel, so it is drawn above it. A frame gravity of top and right pins it
		// to that corner whatever the panel's size.
		activity.addContentView(menu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	// Back closes the open panel, else it exits like Exit
	public void onBackPressed() {
		if (panel.getVisibility() == View.VISIBLE) {
			hide();
		} else {
			exit();
		}
	}

	private void addButton(String text, View.OnClickListener onClick) {
		Button button = new Button(activity);
		button.setText(text);
		button.setOnClickListener(onClick);
		panel.addView(button);
	}

	private void hide() {
		panel.setVisibility(View.GONE);
	}

	/**
	 * The exit event is reported before finish, so the listener runs while the activity is not yet
	 * finishing. Both Exit and Back share this path and send the same single event.
	 */
	private void exit() {
		hide();
		listener.onExitEvent();
		activity.finish();
	}
}
