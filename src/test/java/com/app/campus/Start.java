/*
 * Starts the CampusServer with the shipped stubs/data.json and points the campus.api system
 * property at it before SplashActivity is built, so any request the launcher makes during setup()
 * goes to that server. setup() takes the launcher through create, start and resume, which gives
 * the decor view a size; only then can it be drawn into a bitmap. The server is stopped at the end
 * of the test.
 */
package com.app.campus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.campus.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.CampusServer;

/**
 * The start: the stand-in server with stubs/data.json, then the launcher in Robolectric until its
 * first screen shows; saves that screen as target/start.png and prints its visible text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		// Port 0 is passed in and the port actually used is read back with getPort on the next
		// line.
		CampusServer server = CampusServer.start(0, new String(Files.readAllBytes(Paths.get("stubs/data.json")), "UTF-8"), Paths.get("stubs"));
		System.setProperty("campus.api", "http://127.0.0.1:" + server.getPort() + "/app/v1");
		View screen = Robolectric.buildActivity(SplashActivity.class).setup().get().getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so this relies on setup() having already
		// measured and laid out the decor view.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// FileOutputStream fails if the target directory does not exist; nothing here creates it.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		printText(screen);
		server.stop();
	}

	private static void printText(View view) {
		// A hidden group is skipped along with all of its children, so text inside a GONE or
		// INVISIBLE parent is never printed, even when the child itself is VISIBLE.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews print nothing; a view that is both a TextView and a ViewGroup would be
		// printed and then searched.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printText(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
