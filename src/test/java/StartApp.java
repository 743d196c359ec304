/*
 * Runs the app from its launcher activity under Robolectric against the stub server and follows
 * each screen it opens by explicit intent. Each new screen resets an 8-second window; when no new
 * screen appears in that time, the loop ends on the last one. That screen is laid out at display
 * size if it has not been already. Its visible texts are then printed depth-first, and its drawing
 * is saved as a PNG named after the activity class.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start command (README "Start"): the stub server, then the manifest's launcher activity under
 * Robolectric, run as a user who waits sees it; prints the screen it ends on with its visible texts
 * and writes its picture to target/screens/&lt;Activity&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer.start();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = launch(intent);
		// Each screen runs until it opens the next one of the app; the last one is left 8 s to load.
		for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end;) {
			// getNextStartedActivity consumes the intent, so each started screen is followed once.
			// Intents without a component, such as implicit ones, are ignored.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				activity = launch(next);
				end = System.currentTimeMillis() + 8000;
			}
			// idleFor advances the main looper's clock so posted and delayed work runs; the sleep
			// gives the app's own background threads real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		View root = activity.getWindow().getDecorView();
		// A zero width means no layout pass has run. The view is then measured and laid out at
		// display size: 720 by 1280 pixels for w360dp-h640dp at xhdpi's density of 2.
		if (root.getWidth() == 0) {
			android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, dm.widthPixels, dm.heightPixels);
		}
		System.out.println("Screen: " + activity.getClass().getName());
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: " + file.getAbsolutePath());
	}

	@SuppressWarnings("unchecked")
	private static Activity launch(Intent intent) throws Exception {
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup drives create, start, postCreate, resume and visible, so the activity is on screen
		// like a launched one.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static void printTexts(View v) {
		// A hidden view, or one with no on-screen area, is skipped along with all its children.
		if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
