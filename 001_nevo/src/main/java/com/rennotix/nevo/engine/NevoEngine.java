/*
 * Evolves notifications by passing them through an ordered list of decorator services, and returns
 * evolved copies of archived notifications to remote callers. getEvolvedNotifications queries the
 * notification store with a filter and asks the rules service which decorators are active for each
 * package. It then hands each archive's latest notification to evolve. evolve makes a light clone
 * and lets each ready decorator change it in turn, with the caller's binder identity cleared. The
 * result is null (removed), the original, or the clone with tag, id and any views and extras it
 * lacks filled from the original. The decorator manager, store, rules and cache are created once
 * in the constructor and shared by every call.
 */
package com.rennotix.nevo.engine;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.common.base.Objects;
import com.rennotix.android.os.IBundle;
import com.rennotix.android.service.notification.StatusBarNotificationCompat;
import com.rennotix.nevo.INotification;
import com.rennotix.nevo.StatusBarNotificationEvo;
import com.rennotix.nevo.decorator.INevoDecorator;
import com.rennotix.nevo.engine.decorator.NevoDecoratorInfo;
import com.rennotix.nevo.engine.rule.INevoRules;
import com.rennotix.nevo.engine.store.Archive;
import com.rennotix.nevo.engine.store.Filter;
import com.rennotix.nevo.engine.store.INotificationStore;

import java.io.Closeable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import unnamed.BinderService;
import unnamed.DecoratorManager;
import unnamed.EvolvedNotificationCache;
import unnamed.INevoEngineStub;
import unnamed.MutableNotification;
import unnamed.NotificationHolder;
import unnamed.NotificationUtils;
import unnamed.ReflectionException;
import unnamed.ServiceBinder;
import unnamed.StatusBarNotificationHidden;

import static android.app.Notification.EXTRA_BIG_TEXT;
import static android.app.Notification.EXTRA_LARGE_ICON;
import static android.app.Notification.EXTRA_LARGE_ICON_BIG;
import static android.app.Notification.EXTRA_PICTURE;
import static android.os.Build.VERSION.SDK_INT;
import static android.os.Build.VERSION_CODES.LOLLIPOP;

/**
 * The core evolution engine of Nevo.
 */
public class NevoEngine extends INevoEngineStub implements Closeable {

	/**
	 * Bound service host; createBinder builds a new engine that uses this service as its context.
	 */
	public static class Service extends BinderService<INevoEngine> {

		@Override protected IBinder createBinder() { return new NevoEngine(this); }
	}

	/**
	 * Releases only the decorator manager; the store and rules handles are not touched here.
	 */
	@Override public void close() {
		decorators.close();
	}

	/**
	 * Yields at most one entry per matching archive, in archive order. Archives without a package
	 * are skipped. A runtime failure while evolving one archive is logged and skipped, so the
	 * others still come back. Archives that evolve to null are left out. A RemoteException from
	 * the store or rules service is not caught and aborts the whole call.
	 */
	@Override public List<StatusBarNotificationEvo> getEvolvedNotifications(Filter filter, final List<String> stripped_runtime_actions) throws RemoteException {
		final List<Archive> archives = store.query(filter).getArchives();
		final List<StatusBarNotificationEvo> evolved = new ArrayList<>(archives.size());
		for (final Archive archive : archives) {
			final String pkg = archive.getPackageName();
			if (pkg == null) continue;
			try {
				StatusBarNotification evolution = evolve(archive.getLatest(), rules.getActiveDecorators(pkg, stripped_runtime_actions));
				if (evolution != null) evolved.add(StatusBarNotificationEvo.from(evolution));
			} catch (RuntimeException e) {
				Log.e(TAG, "Error evolving " + archive.getKey(), e);
			}
		}
		return evolved;
	}

	/**
	 * Binds the store and rules services up front; every later call relies on these fields being
	 * set.
	 */
	public NevoEngine(final Context context) {
		this.context = context;
		decorators = new DecoratorManager(context);
		store = ServiceBinder.bind(context, INotificationStore.class);
		rules = ServiceBinder.bind(context, INevoRules.class);
		evolvedCache = new EvolvedNotificationCache(context);
	}

	/**
	 * Returns the input when the list is empty or no decorator changed anything, and null when a
	 * permitted decorator asks for removal. Otherwise it returns the clone. Decorators run in list
	 * order, and each sees the previous one's changes. Example: if the modification flags read 4,
	 * 4 and 6 after three decorators, the first and third count as applied and the second is
	 * logged as passed.
	 */
	public StatusBarNotification evolve(final StatusBarNotification sbn, final List<NevoDecoratorInfo> decorators) {
		if (decorators.isEmpty()) return sbn;

		INotification evolution = null;
		final Bundle extras = NotificationUtils.getExtras(sbn.getNotification());
		extras.remove(EXTRA_EVOLVED);
		extras.remove(EXTRA_REMOVE_INTENTION);

		// Captured before cloning so they can be copied onto the clone, and so the content view
		// can later be compared by identity.
		final RemoteViews cv = sbn.getNotification().contentView;
		final RemoteViews bcv = sbn.getNotification().bigContentView;
		final StatusBarNotification cloned_original = cloneLight(sbn);
		if (NotificationUtils.shouldKeepContentView(context, sbn.getNotification())) cloned_original.getNotification().contentView = cv;
		// Example: a layout id of 0x7f030001 shifts to 0x7f and its view is copied; 0x01090000
		// shifts to 1 and is not copied.
		if (bcv != null && bcv.getLayoutId() >> 24 != 1)			// In resource tag means system resource
			cloned_original.getNotification().bigContentView = bcv;
		final StatusBarNotificationEvo sbne = StatusBarNotificationEvo.from(cloned_original);
		// Read once from the original. A non-clearable notification is only logged after each
		// decorator, so it never counts as applied or removed.
		final boolean clearable = sbn.isClearable();

		boolean applied = false;
		// Modification flags after the last decorator that changed something; a decorator counts
		// as applied only when it moves this value.
		int applied_flags = 0;
		for (final NevoDecoratorInfo decorator_info : decorators) {
			try {
				final ComponentName component = decorator_info.getComponent();
				final INevoDecorator decorator = this.decorators.getDecorator(component);
				final String label = decorator_info.getSimpleName();
				if (decorator == null) {
					Log.w(TAG, "Decorator " + label + " is skipped (not ready)");
					continue;
				}

				// Identity is cleared around each remote call and always restored in finally, even
				// when the decorator fails.
				final long token = Binder.clearCallingIdentity();
				try {
					decorator.apply(sbne, null);
				} catch (RemoteException | RuntimeException e) {	// Catch runtime exception to keep the engine & other decorators away from failure of some decorator.
					Log.w(TAG, "Failed to apply " + label + " due to " + e);
					continue;
				} finally {
					Binder.restoreCallingIdentity(token);
				}
				// Checked in order: non-clearable results are only logged, and a holder replaced
				// by another INotification type is logged but not counted as applied. Only a
				// holder may be removed or have its flags compared.
				if (! clearable) Log.d(TAG, label + " peaked sticky " + NotificationUtils.describe(sbne));
				else if (! (sbne.getINotification() instanceof NotificationHolder)) Log.d(TAG, label + " replaced " + NotificationUtils.describe(sbne));
				else if ((decorator_info.getFlags() & 2) != 0		// Only decorators with flag 2 may remove the notification
						&& sbne.getINotification().getExtras().getBoolean(EXTRA_REMOVE_INTENTION, false)) {
					Log.d(TAG, label + " removed " + NotificationUtils.describe(sbne));
					return null;
				} else {
					final int flags = ((MutableNotification) sbne.getINotification()).getModificationFlags();
					if (flags != applied_flags) {
						Log.d(TAG, label + " applied: " + NotificationUtils.describe(sbne));
						applied = true; applied_flags = flags;
					} else Log.d(TAG, label + " passed");
				}
			} catch (RemoteException e) {
				// Remote failure while inspecting the result of this decorator, continue with the next one.
			}
		}
		evolution = sbne.getINotification();
		final IBundle evolved_extras;
		// If reading the evolved extras fails remotely, the clone is returned as it is, even when
		// no decorator applied.
		try {
			evolved_extras = evolution.getExtras();
		} catch (RemoteException e) {
			return sbne;
		}

		// With no applied change, the evolved marker is cleared and the original notification is
		// returned at the end instead of the clone.
		if (! applied) try {
			evolved_extras.remove(EXTRA_EVOLVED);
		} catch (RemoteException ignored) {}
		else {
			final Notification evolved_notification = sbne.getNotification();
			// Fills only what the decorators left unset from the original, so decorator changes
			// always take precedence.
			mergeNotifications(evolved_notification, sbn.getNotification());
			try {
				// Override extras let a decorator change the tag or id the notification is posted
				// with; each is removed from the extras once used.
				final String tag = evolved_extras.getString(EXTRA_TAG_OVERRIDE);
				if (tag != null && ! Objects.equal(tag, sbne.getTag())) {		// No override keeps the tag
					evolved_extras.remove(EXTRA_TAG_OVERRIDE); sbne.setTag(tag);
				}
				// The current id is the default, so a missing override changes nothing. Example:
				// id 5 with an override of 9 becomes 9, and the extra is removed.
				final int id = evolved_extras.getInt(EXTRA_ID_OVERRIDE, sbne.getId());
				if (id != sbne.getId()) {
					evolved_extras.remove(EXTRA_ID_OVERRIDE); sbne.setId(id);
				}
				evolved_extras.putBoolean(EXTRA_EVOLVED, true);
				// Only when the clone still holds the very view object captured earlier is the
				// mutable evolution cached under the package name.
				if (evolved_notification.contentView == cv) {		// Evolvers may replaces contentView, no need to restore it.
					evolved_notification.contentView = sbn.getNotification().contentView;
					if (evolution instanceof MutableNotification)
						evolvedCache.put(sbn.getPackageName(), (MutableNotification) evolution);
				}
			} catch (RemoteException ignored) {}
		}
		return applied ? sbne : sbn;
	}

	/**
	 * Prefers the hidden cloneLight found by reflection, and falls back to a full clone when it is
	 * absent or invoking it fails.
	 */
	private StatusBarNotification cloneLight(final StatusBarNotification sbn) {
		Method m = StatusBarNotificationHidden.cloneLight;
		if (m != null) try {
			final StatusBarNotification clone = (StatusBarNotification) m.invoke(sbn);
			clone.getNotification().icon = sbn.getNotification().icon;	// The light clone leaves out the icon id that decorators read.
			return clone;
		} catch (InvocationTargetException | IllegalAccessException | ReflectionException e) {
			Log.w(TAG, "Failed to invoke StatusBarNotification.cloneLight() due to " + e);
		}
		return sbn.clone();
	}

	/**
	 * Tells each decorator the rules service lists for the key's package that the notification was
	 * removed. A failing or unready decorator is logged or skipped, and the rest are still told. A
	 * RemoteException from the rules service itself propagates.
	 */
	public void onNotificationRemoved(final String notification_key) throws RemoteException {
		final String pkg = StatusBarNotificationCompat.parseKey(notification_key).pkg;
		for (final NevoDecoratorInfo decorator_info : rules.getDecorators(pkg)) {
			final ComponentName component = decorator_info.getComponent();
			final INevoDecorator decorator = this.decorators.getDecorator(component);
			final String label = decorator_info.getSimpleName();
			if (decorator == null) {
				Log.w(TAG, "Decorator " + label + " is skipped (not ready)");
				continue;
			}

			final long token = Binder.clearCallingIdentity();
			try {
				decorator.onNotificationRemoved(notification_key, null);
			} catch (RemoteException | RuntimeException e) {
				Log.w(TAG, "Failed to notify " + label + " for notification removal due to " + e);
			} finally {
				Binder.restoreCallingIdentity(token);
			}
		}
	}

	/**
	 * Sets only fields that dst leaves null. From Lollipop on, the heads-up view is also filled,
	 * and public versions are merged recursively only when both notifications have one.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void mergeNotifications(final Notification dst, final Notification src) {
		if (dst.tickerView == null) dst.tickerView = src.tickerView;
		if (dst.contentView == null) dst.contentView = src.contentView;
		if (dst.largeIcon == null) dst.largeIcon = src.largeIcon;
		if (dst.bigContentView == null) dst.bigContentView = src.bigContentView;
		if (SDK_INT >= LOLLIPOP) {
			if (dst.headsUpContentView == null) dst.headsUpContentView = src.headsUpContentView;
			if (dst.publicVersion != null && src.publicVersion != null)
				mergeNotifications(dst.publicVersion, src.publicVersion);
		}

		mergeExtras(dst.extras, src.extras);
	}

	/**
	 * Each key is copied only when dst lacks it entirely; a key dst holds with a null value is
	 * left alone. The rebuild flag can be set by the merge but never cleared.
	 */
	private void mergeExtras(final Bundle dst, final Bundle src) {
		if (! dst.containsKey(EXTRA_LARGE_ICON)) {
			final Parcelable p = src.getParcelable(EXTRA_LARGE_ICON);
			if (p != null) dst.putParcelable(EXTRA_LARGE_ICON, p);
		}

		if (! dst.containsKey(EXTRA_LARGE_ICON_BIG)) {
			final Bitmap b = src.getParcelable(EXTRA_LARGE_ICON_BIG);
			if (b != null) dst.putParcelable(EXTRA_LARGE_ICON_BIG, b);
		}

		if (! dst.containsKey(EXTRA_PICTURE)) {
			final Bitmap b = src.getParcelable(EXTRA_PICTURE);
			if (b != null) dst.putParcelable(EXTRA_PICTURE, b);
		}

		if (! dst.containsKey(EXTRA_BIG_TEXT)) {
			final CharSequence t = src.getCharSequence(EXTRA_BIG_TEXT);
			if (t != null) dst.putCharSequence(EXTRA_BIG_TEXT, t);
		}

		if (src.getBoolean("android.rebuild")) dst.putBoolean("android.rebuild", true);
	}

	/**
	 * True only for notifications that evolve marked as applied; a missing marker reads as false.
	 */
	public static boolean isEvolved(final StatusBarNotification sbn) {
		return NotificationUtils.getExtras(sbn.getNotification()).getBoolean(EXTRA_EVOLVED);
	}

	public int getDecoratorCount() {
		return decorators.getCount();
	}

	private final Context context;
	/**
	 * Looks up live decorators by component; a null lookup means the decorator is not ready and
	 * gets skipped.
	 */
	private final DecoratorManager decorators;
	private final INotificationStore store;
	private final INevoRules rules;
	private final EvolvedNotificationCache evolvedCache;

	// Internal extras for interaction between evolved notification and engine
	public static final String EXTRA_TAG_OVERRIDE = "nevo.tag.override";
	public static final String EXTRA_ID_OVERRIDE = "nevo.id.override";
	public static final String EXTRA_EVOLVED = "nevo.evolved";
	/**
	 * Honoured only from holders of decorators with flag 2; when it is true, evolve returns null
	 * and the archive drops out of query results.
	 */
	public static final String EXTRA_REMOVE_INTENTION = "nevo.removed";

	private static final String TAG = "Nevo.Engine";
}
