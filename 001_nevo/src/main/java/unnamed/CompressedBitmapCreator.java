/*
 * Parcel creator that rebuilds a Bitmap from encoded image bytes.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads what CompressedBitmap writes (a leading 1, then the PNG bytes) and gives the Bitmap.
 */
public class CompressedBitmapCreator implements Parcelable.Creator<Bitmap> {

	@Override public Bitmap createFromParcel(final Parcel in) {
		// Skips the leading int, so the byte array is read from the right place.
		in.readInt();
		final byte[] data = in.createByteArray();
		// decodeByteArray returns null for bytes it can't decode.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	@Override public Bitmap[] newArray(final int size) { return new Bitmap[size]; }
}
