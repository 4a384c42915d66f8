/*
 * Turns a drawable into a bitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DrawableUtils {

	/**
	 * A drawable without a size of its own is drawn at 1x1.
	 */
	public static Bitmap toBitmap(final Drawable drawable) {
		// The drawable's own bitmap is returned directly, not copied.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) return ((BitmapDrawable) drawable).getBitmap();
		// Intrinsic sizes are -1 when the drawable has none, so Math.max makes them 1; a
		// ColorDrawable gives 1x1.
		final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
