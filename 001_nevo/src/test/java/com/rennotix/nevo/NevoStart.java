/*
 * Launches the app the way a launcher does, then dumps what it shows. launch() resolves the app's
 * own MAIN/LAUNCHER activity through the package manager and drives it to the visible state.
 * texts() walks the view tree and collects non-empty TextView texts. The test prints those texts,
 * then draws the decor view into an ARGB bitmap and saves it as PNG.
 */
package com.rennotix.nevo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts Nevo in Robolectric, its host here, as a launcher does: the launcher intent resolves through
 * the manifest, its activity starts; prints the texts on the screen and writes target/nevo-start.png.
 * Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NevoStart {

	public static Activity launch() throws Exception {
		// setPackage limits resolution to this app's own launcher entry, so no other installed
		// activity can match.
		final Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// If the manifest declares no launcher activity this returns null, and the next line
		// throws NullPointerException.
		final ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		// Naming the resolved class makes the intent explicit, matching the activity that gets
		// built.
		intent.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name);
		// setup() runs create, start, postCreate, resume and visible, so the views are attached
		// and laid out before they are read or drawn.
		return Robolectric.buildActivity(Class.forName(resolved.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
	}

	/** The texts that the views on the screen show. */
	public static List<String> texts(final View view) {
		final List<String> texts = new ArrayList<>();
		// An invisible or gone view hides its whole subtree, so its children are not visited.
		if (view.getVisibility() != View.VISIBLE) return texts;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
		// Depth-first with children in index order, so texts come out in layout order.
		if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}

	@Test public void start() throws Exception {
		final Activity activity = launch();
		System.out.println("Started: " + activity.getComponentName().flattenToShortString());
		final View window = activity.getWindow().getDecorView();
		for (final String text : texts(window)) System.out.println("  " + text);
		// The bitmap takes the decor view's laid-out size; a zero width or height makes
		// createBitmap throw.
		final Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// FileOutputStream fails if the target directory does not exist yet.
		try (OutputStream out = new FileOutputStream("target/nevo-start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: target/nevo-start.png");
	}
}
