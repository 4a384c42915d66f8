/*
 * A Parcelable creator that rebuilds StatusBarIcon entries through their Parcel constructor and
 * makes typed arrays for them.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.rennotix.nevo.mobile.models.entries.StatusBarIcon;

public class StatusBarIconCreator implements Parcelable.Creator<StatusBarIcon> {

	@Override public StatusBarIcon createFromParcel(final Parcel in) { return new StatusBarIcon(in); }

	@Override public StatusBarIcon[] newArray(final int size) { return new StatusBarIcon[size]; }
}
