/*
 * Launches the app through its launcher intent in Robolectric and lets the main looper settle. It
 * then prints every visible text of the first screen and renders the screen to a PNG. A dialog
 * still showing on top is printed and saved the same way. printTexts walks a view tree and save
 * draws a view into a bitmap; both serve the screen and the dialog alike.
 */
package com.quanerex.scrabble.classicwords;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a user does (README, "Start"): Android creates MyApplication, then the
 * launcher activity. Prints the texts the first screen shows and saves it as target/welcome.png
 * (and target/welcome-dialog.png for a dialog open on top of it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		// The launcher activity is looked up among the app package's activities rather than named,
		// so the test follows whatever screen the manifest declares; the first match is used.
		ResolveInfo info = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
		launcher.setClassName(context, info.activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(info.activityInfo.name);

		// setup takes the activity through create, start and resume; window focus is then given by
		// hand and the looper idled, so work posted while opening has run before the screen is
		// read.
		Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
		activity.onWindowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== " + activity.getClass().getSimpleName() + " (" + context.getClass().getSimpleName() + ")");
		View screen = activity.getWindow().getDecorView();
		printTexts(screen);
		save(screen, new File("target/welcome.png"));

		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog on top");
			View dialogView = dialog.getWindow().getDecorView();
			printTexts(dialogView);
			save(dialogView, new File("target/welcome-dialog.png"));
		}
	}

	private static void printTexts(View view) {
		// A hidden view hides its whole subtree, so the walk stops here.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Buttons print in brackets to tell them from labels; empty texts are skipped.
			System.out.println((view instanceof android.widget.Button ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText()));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
		}
	}

	private static void save(View view, File file) throws Exception {
		// At least 1 by 1, because a view that was never laid out has zero size and
		// Bitmap.createBitmap rejects that.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The target directory may not exist yet on a first run.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}
}
