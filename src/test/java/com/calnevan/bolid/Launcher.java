/*
 * start settles the activity, then passes each window's root view to show, which draws it into a
 * PNG and walks the same tree with printTexts, so each block of texts follows the line naming its
 * image. The PNG paths are relative to the working directory, and writing them needs target/ to
 * exist there.
 */
package com.calnevan.bolid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Robolectric is the app's host here. Builds the activity named by -Dactivity
 * (StartActivity by default), lets the main looper and the activity's own threads settle, writes
 * PNGs of its window and of a dialog it shows under target/, and prints the texts on screen.
 * Run by the README's start command; the plain test run does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		String name = System.getProperty("activity", StartActivity.class.getName());
		// setup() takes the activity through create, start, resume and visible; a -Dactivity that
		// names no class makes Class.forName throw.
		Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(name)).setup().get();
		// This is a fixed wait of 30 rounds of 100 ms, about 3 s, with no check for completion:
		// sleeping gives background threads time to post their work, and idle then runs it on the
		// main looper.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		show(activity.getWindow().getDecorView(), "target/start.png");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the most recently created dialog is drawn, and only while it is still showing.
		if (dialog != null && dialog.isShowing())
			show(dialog.getWindow().getDecorView(), "target/start-dialog.png");
	}

	private static void show(View root, String png) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + png);
		printTexts(root);
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty text prints its hint in parentheses instead, so a view with neither text
			// nor hint prints (null).
			System.out.println(text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")");
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
