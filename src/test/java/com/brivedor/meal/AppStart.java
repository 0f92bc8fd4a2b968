package com.brivedor.meal;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivedor.meal.activity.WelcomeActivity;
import com.brivedor.meal.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.MealServer;

/**
 * Starts the app as Android does (MealApplication, then the launcher activity) with the server
 * stand-in on loopback, lets it go on by itself, and for each screen prints its visible texts
 * and writes target/screens/NN-Name.png. Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void run() throws Exception {
		MealServer server = MealServer.start();
		Utils.saveUrlHost(RuntimeEnvironment.getApplication(), server.host(), server.host() + "api/imageupload");
		Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		for (int n = 1; screen != null; n++) {
			show(screen, n);
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
			Intent next = shadowOf(screen).getNextStartedActivity();
			screen = next == null ? null : Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		server.stop();
	}

	private static void show(Activity screen, int n) throws Exception {
		View root = screen.getWindow().getDecorView();
		System.out.println("== screen " + n + ": " + screen.getClass().getSimpleName());
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screens/" + n + "-" + screen.getClass().getSimpleName() + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   picture: " + png);
	}

	private static void printTexts(View v) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("   " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}
