/*
 * Keeps the posting history of one notification key as a deque of StatusBarNotification snapshots,
 * oldest at the head and newest at the tail, and carries it across processes as a Parcelable.
 * Package and key come from the first snapshot and never change. Each update either appends the
 * new snapshot or replaces the newest one, and strips image fields from a snapshot once a newer
 * one follows it. While the deque changes, large bitmaps in the new notification's extras are
 * swapped for PNG proxies, and they are put back afterwards. Reads, updates, trimming and
 * parceling all synchronize on the instance.
 */
package com.rennotix.nevo.engine.store;

import android.app.Notification;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.util.SparseArray;

import com.google.common.collect.Lists;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import unnamed.NotificationKeys;
import unnamed.NotificationUtils;
import unnamed.Replacer;

/**
 * The archive of history of a notification (as StatusBarNotification items), identified by key.
 * Each item in the history is the snapshot of the notification after posting.
 */
public class Archive implements Parcelable {

	public static final Creator<Archive> CREATOR = new Creator<Archive>() {
		@Override public Archive createFromParcel(final Parcel in) { return new Archive(in); }
		@Override public Archive[] newArray(final int size) { return new Archive[size]; }
	};

	/**
	 * The caller's deque is kept as is, not copied. An empty deque is rejected because package and
	 * key are read from its first item.
	 */
	public Archive(final Deque<StatusBarNotification> queue) {

		if (queue.isEmpty()) throw new IllegalArgumentException("The queue must not be empty.");
		final StatusBarNotification first = queue.getFirst();
		//noinspection ConstantConditions
		key = NotificationKeys.keyOf(first);
		packageName = first.getPackageName();
		this.queue = queue;
	}

	public String getPackageName() { return packageName; }

	public String getKey() { return key; }

	/**
	 * The newest snapshot sits at the tail because update appends with add.
	 */
	public synchronized StatusBarNotification getLatest() {
		return queue.getLast();
	}

	/**
	 * Returns a copy, oldest first, so callers can iterate it without holding the lock while
	 * update changes the deque.
	 */
	public synchronized List<StatusBarNotification> getNotifications() {
		return new ArrayList<>(queue);
	}

	/**
	 * A different post time together with different content appends; any other case replaces the
	 * tail. Example: a tail posted at 100 and an sbn posted at 100 gives a replace. An sbn at 200
	 * with the same content also replaces. An sbn at 200 with new text appends.
	 */
	public synchronized void update(final StatusBarNotification sbn) {
		final Notification notification = sbn.getNotification();
		final StatusBarNotification last = getLatest();
		final Notification last_notification = last.getNotification();

		final List<Runnable> bitmap_compress_undo_ops = new ArrayList<>();
		// Passing the Notification makes the walk go into its extras. Each swap records a Runnable
		// that restores the original value.
		compressLargeBitmaps(notification, null, bitmap_compress_undo_ops);
		try {
			if (sbn.getPostTime() != last.getPostTime() && ! NotificationUtils.isSameContent(last_notification, notification)) {
				// getLatest still returns the old tail here because add has not run yet, so the
				// snapshot being superseded is the one stripped.
				stripBitmaps(getLatest().getNotification());     // Last one is not the most recent one anymore.
				queue.add(sbn);
			} else {
				// With the same post time or the same content, the new snapshot takes the old
				// tail's place and the deque does not grow.
				queue.removeLast();
				queue.add(sbn);
			}
		} finally {     // Undo the bitmap compression
			// Undo steps run in reverse, so a slot swapped more than once ends with the first
			// value saved. Running them in finally puts the extras back even if the deque change
			// throws.
			for (final Runnable r : Lists.reverse(bitmap_compress_undo_ops)) r.run();
		}
	}

	/**
	 * Walks Bundle values, Parcelable arrays, SparseArrays and ArrayLists recursively, and
	 * replaces each qualifying Bitmap through parent_container, whose replace returns the undo
	 * step. Bitmap and Bundle match by exact class only, so their subclasses are not entered.
	 */
	static void compressLargeBitmaps(final Object obj, final Replacer<Parcelable> parent_container, final List<Runnable> undo_ops) {
		if (obj == null) return;
		if (obj.getClass() == Bitmap.class) {
			final Bitmap bitmap = (Bitmap) obj;
			// 64 * 1024 is 65536 bytes. A 200x100 ARGB_8888 bitmap is 80000 bytes and gets
			// compressed; a 100x100 one is 40000 bytes and stays as it is.
			if (bitmap.getByteCount() <= 64 * 1024) return;  // Only bitmaps larger than 64KB are compressed

			// Store bitmap in the compressed proxy
			undo_ops.add(parent_container.replace(new CompressedBitmap(bitmap)));

		} else if (obj.getClass() == Bundle.class) {
			final Bundle bundle = (Bundle) obj;
			for (final String key : bundle.keySet()) {
				final Object value = bundle.get(key);
				compressLargeBitmaps(value, replacement -> replaceWithUndo(bundle, key, replacement), undo_ops);
			}

		} else if (obj instanceof Notification) {
			// A Notification is entered through its extras Bundle. The container is null because
			// the Bundle itself is never replaced.
			compressLargeBitmaps(NotificationUtils.getExtras((Notification) obj), null, undo_ops);

		} else if (obj instanceof Parcelable[]) {
			final Parcelable[] array = (Parcelable[]) obj;
			// index and value are captured on each pass, so each lambda replaces and restores its
			// own slot.
			for (int i = array.length - 1; i >= 0; --i) {
				final int index = i;
				final Parcelable value = array[i];
				compressLargeBitmaps(value, replacement -> replaceWithUndo(array, index, value, replacement), undo_ops);
			}

		} else if (obj instanceof SparseArray) {
			final SparseArray<Parcelable> array = (SparseArray) obj;
			try {
				for (int i = array.size() - 1; i >= 0; --i) {
					final int index = i;
					final Parcelable value = array.valueAt(i);     // Throws ClassCastException for values other than Parcelable
					compressLargeBitmaps(value, replacement -> replaceWithUndo(array, index, replacement), undo_ops);
				}
			} catch (final ClassCastException e) { /* This is not the SparseArray we expect, just bail. */ }

		} else if (obj instanceof ArrayList) {
			final List<?> list = (ArrayList<?>) obj;
			// Only element 0 is inspected; every later item is still recursed into by its own
			// type.
			if (list.isEmpty() || ! (list.get(0) instanceof Parcelable)) return;   // Only lists of Parcelable items are processed
			for (int i = list.size() - 1; i >= 0; --i) {
				final int index = i;
				compressLargeBitmaps(list.get(i), replacement -> replaceWithUndo((ArrayList<Parcelable>) list, index, replacement), undo_ops);
			}
		}
	}

	/**
	 * Reads the current value before writing, so the undo puts back exactly what the key held.
	 */
	private static Runnable replaceWithUndo(final Bundle bundle, final String key, final Parcelable value) {
		final Parcelable previous = bundle.getParcelable(key);
		setParcelable(bundle, key, value);
		return () -> setParcelable(bundle, key, previous);
	}

	private static void setParcelable(final Bundle bundle, final String key, final Parcelable value) {
		bundle.putParcelable(key, value);
	}

	/**
	 * The original value comes from the caller's loop instead of being read here.
	 */
	private static Runnable replaceWithUndo(final Parcelable[] array, final int index, final Parcelable previous, final Parcelable value) {
		setParcelable(array, index, value);
		return () -> setParcelable(array, index, previous);
	}

	private static void setParcelable(final Parcelable[] array, final int index, final Parcelable value) {
		array[index] = value;
	}

	private static Runnable replaceWithUndo(final SparseArray<Parcelable> array, final int index, final Parcelable value) {
		final Parcelable previous = array.valueAt(index);
		setParcelable(array, index, value);
		return () -> setParcelable(array, index, previous);
	}

	private static void setParcelable(final SparseArray<Parcelable> array, final int index, final Parcelable value) {
		array.setValueAt(index, value);
	}

	private static Runnable replaceWithUndo(final ArrayList<Parcelable> list, final int index, final Parcelable value) {
		final Parcelable previous = list.get(index);
		setParcelable(list, index, value);
		return () -> setParcelable(list, index, previous);
	}

	private static void setParcelable(final ArrayList<Parcelable> list, final int index, final Parcelable value) {
		list.set(index, value);
	}

	/**
	 * Strip the notification of the following bitmap-bearing fields:
	 * {@link Notification#tickerView}
	 * {@link Notification#largeIcon}
	 * {@link Notification#bigContentView}
	 * {@link Notification#EXTRA_LARGE_ICON}
	 * {@link Notification#EXTRA_LARGE_ICON_BIG}
	 * {@link Notification#EXTRA_PICTURE}
	 */
	private static void stripBitmaps(final Notification notification) {
		notification.tickerView = null;
		notification.largeIcon = null;
		notification.bigContentView = null;
		final Bundle extras = NotificationUtils.getExtras(notification);
		extras.remove(Notification.EXTRA_LARGE_ICON);
		extras.remove(Notification.EXTRA_LARGE_ICON_BIG);
		extras.remove(Notification.EXTRA_PICTURE);
	}

	synchronized int getSize() { return queue.size(); }

	/**
	 * Drops the oldest snapshots from the head until at most maxSize remain. For example, 5 items
	 * with maxSize 3 removes the first 2.
	 */
	public synchronized void limitSize(final int maxSize) {
		if (maxSize <= 0) throw new IllegalArgumentException("size must be above 0");
		while (queue.size() > maxSize) queue.removeFirst();
	}

	@Override public int describeContents() { return 0; }

	/**
	 * The write order must match the private Parcel constructor: package, key, count, then the
	 * snapshots.
	 */
	@Override public synchronized void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(packageName);
		dest.writeString(key);
		dest.writeInt(queue.size());
		// Extra write flag (0x1000) when bitmaps are to be compressed
		final int write_flags = flags | (compressBitmaps ? 4096 : 0);
		for (final StatusBarNotification sbn : queue) sbn.writeToParcel(dest, write_flags);
	}

	/**
	 * A snapshot whose package or key differs from the archive's is logged and skipped. The deque
	 * can therefore hold fewer items than the count written, possibly none.
	 */
	private Archive(final Parcel in) {
		packageName = in.readString();
		key = in.readString();
		final int size = in.readInt();
		queue = new ArrayDeque<>(size);
		for (int i = 0; i < size; ++i) {
			final StatusBarNotification raw = StatusBarNotification.CREATOR.createFromParcel(in);
			if (! packageName.equals(raw.getPackageName())) Log.w(TAG, "Raw has wrong package: " + raw.getPackageName());
			else if (! key.equals(NotificationKeys.keyOf(raw))) Log.w(TAG, "Raw has wrong key: " + NotificationKeys.keyOf(raw));
			else queue.add(raw);
		}
	}

	private final String packageName;
	private final String key;
	/**
	 * Ordered oldest at the head to newest at the tail. It is package-private, so classes in this
	 * package reach it directly.
	 */
	final Deque<StatusBarNotification> queue;
	private boolean compressBitmaps;

	private static final String TAG = "Archive";
}
