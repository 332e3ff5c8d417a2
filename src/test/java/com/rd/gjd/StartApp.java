/*
 * Runs the app's start as one test and reports what shows. It launches the splash screen, polls
 * the main looper until the splash starts its next screen, checks that this is MainAct and starts
 * it by hand from the same intent. After settling, it walks the window's view tree and prints each
 * shown non-empty text. It then measures, lays out and draws the whole window into a bitmap and
 * saves it as a PNG next to the compiled resources. Its only assertion is the next screen's class;
 * the rest is output for a person to read.
 */
package com.rd.gjd;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rd.gjd.act.LoginingAct;
import com.rd.gjd.act.MainAct;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * The start (mvn -q test -Dtest=StartApp): the replacement server on 127.0.0.1, the splash LoginingAct, then the
 * MainAct it opens with its four tabs (the platform's tabs: see TabShadows); prints the screen's texts and saves a
 * screenshot (native graphics) under the build directory's screenshots/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("[start] server at " + server.baseUrl());
		LoginingAct splash = start(LoginingAct.class);
		Intent[] next = new Intent[1];
		// next consumes the intent, so the lambda must keep it the first time it appears.
		waitFor(() -> (next[0] = next(splash)) != null);
		assertEquals(MainAct.class.getName(), next[0].getComponent().getClassName());
		// Robolectric records started activities but does not launch them, so MainAct is built
		// from the splash's own intent.
		Activity main = start(MainAct.class, next[0]);
		// Gives the tabs' first requests and the update dialogs time to answer before texts are
		// read.
		settle();
		System.out.println("[start] activity: " + main.getClass().getName());
		print(main.getWindow().getDecorView());
		System.out.println("[start] screenshot: " + screenshot(main.getWindow().getDecorView(), "MainAct.png"));
	}

	/** The texts of the shown TextViews, in the order of the view tree. */
	private static void print(View v) {
		// isShown also checks the ancestors, so texts inside hidden tabs are skipped; the walk is
		// depth-first, so a parent's text comes before its children's.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}

	private static File screenshot(View root, String name) throws Exception {
		// lay the window out at the screen's size now (the looper's frame callbacks do not run while it idles)
		int w = root.getResources().getDisplayMetrics().widthPixels, h = root.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		// ARGB_8888 keeps full colour and alpha; PNG is lossless, so the quality value 100 has no
		// effect.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(buildDir(), "screenshots/" + name);
		// Creates screenshots/ on the first run; a later shot with the same name overwrites the
		// file.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The build directory: the one holding the compiled resources named by Robolectric's test config. */
	private static File buildDir() throws Exception {
		Properties p = new Properties();
		// The properties resource must be on the test classpath, or the stream is null and loading
		// fails.
		try (InputStream in = StartApp.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
			p.load(in);
		}
		// The parent folder of the file named by android_resource_apk.
		return new File(p.getProperty("android_resource_apk")).getAbsoluteFile().getParentFile();
	}
}
