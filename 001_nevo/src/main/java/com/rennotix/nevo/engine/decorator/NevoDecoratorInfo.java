/*
 * Describes one decorator assigned to a package: its component plus priority, mode, rank and flag
 * values, parcelable so it can cross binder calls. Ordering uses priority alone. Static helpers
 * find a decorator's settings or selection activity through an intent addressed to its class name.
 */
package com.rennotix.nevo.engine.decorator;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.MoreObjects;

import unnamed.DecoratorInfoCreator;

import static android.os.Build.VERSION.SDK_INT;
import static android.os.Build.VERSION_CODES.KITKAT;

public class NevoDecoratorInfo implements Parcelable, Comparable {

	public static ResolveInfo resolveEditActivity(final PackageManager pm, final ComponentName decorator) {
		return queryActivity(pm, decorator, Intent.ACTION_EDIT, Intent.CATEGORY_PREFERENCE);
	}

	public static ResolveInfo resolveSelectedActivity(final PackageManager pm, final ComponentName decorator) {
		return queryActivity(pm, decorator, Intent.ACTION_MAIN, Intent.CATEGORY_SELECTED_ALTERNATIVE);
	}

	private static ResolveInfo queryActivity(final PackageManager pm, final ComponentName decorator, final String action, final String category) {
		final Uri uri = SDK_INT >= KITKAT
				? Uri.fromParts("decorator", decorator.getClassName(), null)
				: Uri.parse("decorator://" + decorator.getClassName());
		final Intent intent = new Intent(action).setPackage(decorator.getPackageName()).setData(uri);
		if (category != null) intent.addCategory(category);
		return pm.resolveActivity(intent, 0);
	}

	public NevoDecoratorInfo(final ComponentName component, final int priority, final int mode, final int rank, final int flags) {
		this.component = component;
		this.priority = priority;
		this.mode = mode;
		this.rank = rank;
		this.flags = flags;
	}

	public ComponentName getComponent() { return component; }
	public String getFlattenedComponent() { return component.flattenToString(); }
	public String getPackageName() { return component.getPackageName(); }
	public int getPriority() { return priority; }
	public int getMode() { return mode; }
	public int getRank() { return rank; }
	public int getFlags() { return flags; }

	@SuppressWarnings("unchecked")
	@Override
	public int compareTo(final Object another) {
		return comparePriority((NevoDecoratorInfo) another);
	}

	/**
	 * Ascending by priority alone; two entries with equal priority compare as 0 whatever their
	 * components are.
	 */
	public int comparePriority(final NevoDecoratorInfo o) {
		return priority > o.priority ? 1 : (priority < o.priority ? -1 : 0);
	}

	/**
	 * Example: a.b.Foo gives Foo; a name without a dot comes back whole, since lastIndexOf returns
	 * -1.
	 */
	public String getSimpleName() {
		final String fqcn = component.getClassName();
		return fqcn.substring(fqcn.lastIndexOf('.') + 1);
	}

	@Override public String toString() {
		return MoreObjects.toStringHelper(this).addValue(component).add("priority", priority).add("flags", flags).toString();
	}

	@Override public int describeContents() { return 0; }

	/**
	 * The write order (component, priority, mode, rank, flags) must match the reading order in the
	 * Parcel constructor.
	 */
	@Override public void writeToParcel(final Parcel out, final int flags) {
		component.writeToParcel(out, flags);
		out.writeInt(priority);
		out.writeInt(mode);
		out.writeInt(rank);
		out.writeInt(this.flags);
	}

	public static final Parcelable.Creator<NevoDecoratorInfo> CREATOR = new DecoratorInfoCreator();

	public NevoDecoratorInfo(final Parcel in) {
		component = ComponentName.readFromParcel(in);
		priority = in.readInt();
		mode = in.readInt();
		rank = in.readInt();
		flags = in.readInt();
	}

	ComponentName component;
	int priority;
	int mode;
	int rank;
	int flags;
}
