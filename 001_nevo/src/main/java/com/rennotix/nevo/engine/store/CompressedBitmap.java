/*
 * Holds a bitmap as lossless PNG bytes so it can sit in a parcelable container at the size of its
 * compressed data; Archive puts it in place of bitmaps over 64KB. Its CREATOR is typed to produce
 * a Bitmap when the parcel is read back.
 */
package com.rennotix.nevo.engine.store;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;

import unnamed.CompressedBitmapCreator;

/**
 * Pack the Bitmap, storing only the compressed PNG data
 */
public class CompressedBitmap implements Parcelable {

	public static final Parcelable.Creator<Bitmap> CREATOR = new CompressedBitmapCreator();

	public CompressedBitmap(final Bitmap bitmap)
	{
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffer);
		data = buffer.toByteArray();
	}

	@Override public int describeContents() { return 0; }

	@Override public void writeToParcel(final Parcel dest, final int flags) {
		// A leading int 1 precedes the byte array, and the reading side has to consume it first.
		dest.writeInt(1);
		dest.writeByteArray(data);
	}

	final byte[] data;
}
