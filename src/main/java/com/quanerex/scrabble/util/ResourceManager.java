package com.quanerex.scrabble.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.quanerex.scrabble.classicwordsplus.R;

/**
 * Reads drawables, colours and dimensions through the application context, so screens and static
 * helpers need no context of their own. init runs once at application start.
 */
public final class ResourceManager {
	private static ResourceManager instance;
	private final Context context;

	private ResourceManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized void init(Context context) {
		instance = new ResourceManager(context);
	}

	/** Initialises again with the context given at the first init, dropping nothing else. */
	public static synchronized void init() {
		if (instance != null) init(instance.context);
	}

	public static synchronized boolean isInitialized() {
		return instance != null;
	}

	public static synchronized ResourceManager getInstance() {
		return instance;
	}

	public static Drawable getDrawable(int resId) {
		return ContextCompat.getDrawable(instance.context, resId);
	}

	public static int getColor(int resId) {
		return ContextCompat.getColor(instance.context, resId);
	}

	/** Padding of the game's buttons, in pixels. */
	public static int getButtonPadding() {
		return instance.context.getResources().getDimensionPixelSize(R.dimen.button_padding);
	}
}
