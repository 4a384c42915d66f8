/*
 * Parcel creator for NevoDecoratorInfo: reading is delegated to its Parcel constructor, and typed
 * arrays are made for Parcel.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.rennotix.nevo.engine.decorator.NevoDecoratorInfo;

public class DecoratorInfoCreator implements Parcelable.Creator<NevoDecoratorInfo> {

	@Override public NevoDecoratorInfo createFromParcel(final Parcel in) { return new NevoDecoratorInfo(in); }

	@Override public NevoDecoratorInfo[] newArray(final int size) { return new NevoDecoratorInfo[size]; }
}
