/*
 * Robolectric tests of the notification listener, store and engine. Fake decorators of another
 * package are registered with the shadow package manager and answered in-process. Rules switch
 * them on per package through ServiceBinder. Each test posts StatusBarNotifications, then checks
 * the archives the store keeps or the notifications the engine evolves. ServiceBinder keys its
 * store and rules on the application context, and Robolectric makes a new application for each
 * test, so every test starts from an empty store and empty rules.
 */
package com.rennotix.nevo.engine;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.service.notification.StatusBarNotification;

import com.rennotix.nevo.StatusBarNotificationEvo;
import com.rennotix.nevo.decorator.INevoDecorator;
import com.rennotix.nevo.engine.rule.INevoRules;
import com.rennotix.nevo.engine.rule.NevoRules;
import com.rennotix.nevo.engine.store.Archive;
import com.rennotix.nevo.engine.store.Filter;
import com.rennotix.nevo.engine.store.INotificationStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.NotificationDecorator;
import unnamed.ServiceBinder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NevoEngineTest {

	/**
	 * Lets test lambdas call INotification methods that declare RemoteException.
	 */
	interface Change { void apply(StatusBarNotificationEvo evolving) throws RemoteException; }

	static final String A = "com.example.a", B = "com.example.b";
	/**
	 * Puts a boolean extra that the tests read back to tell whether a decorator ran.
	 */
	static final Change MARK = evo -> evo.getINotification().getExtras().putBoolean("marked", true);

	/** A decorator of another app: the host installs its service (with its flags) and binds it. */
	static class Decorator extends Binder implements INevoDecorator {

		/**
		 * Registers the service with its flags under META_FLAGS and an ACTION filter at the given
		 * priority. It also sets a bind answer, so the engine reaches this binder directly, with
		 * no real connection.
		 */
		Decorator(final String name, final int priority, final int flags, final Change change) {
			this.change = change;
			final ServiceInfo service = new ServiceInfo();
			service.packageName = "com.example.decorator";
			service.name = service.packageName + "." + name;
			service.metaData = new Bundle();
			service.metaData.putInt(NevoRules.META_FLAGS, flags);
			component = new ComponentName(service.packageName, service.name);
			shadowOf(app().getPackageManager()).addOrUpdateService(service);
			final IntentFilter filter = new IntentFilter(NotificationDecorator.ACTION);
			filter.setPriority(priority);
			shadowOf(app().getPackageManager()).addIntentFilterForService(component, filter);
			// Robolectric answers a bindService whose intent equals this one, naming ACTION and
			// this component, with this binder.
			shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(NotificationDecorator.ACTION).setComponent(component), component, this);
		}

		Decorator activateFor(final String pkg) {
			// Adds this component as the package's decorator in the same rules object that
			// ServiceBinder hands the engine.
			ServiceBinder.bind(app(), INevoRules.class).add(pkg, Collections.singletonList(component));
			return this;
		}

		@Override public void apply(final StatusBarNotificationEvo evolving, final Bundle options) throws RemoteException { change.apply(evolving); }
		/**
		 * Records every key the engine reports as removed, for the removal test.
		 */
		@Override public void onNotificationRemoved(final String key, final Bundle options) { removed.add(key); }
		@Override public IBinder asBinder() { return this; }

		final ComponentName component;
		final Change change;
		final List<String> removed = new ArrayList<>();
	}

	static Application app() { return RuntimeEnvironment.getApplication(); }

	static StatusBarNotification sbn(final String pkg, final String tag, final String title, final long time) {
		final Notification notification = new Notification();
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
		// Every notification has id 1 and uid 10001, so notifications of one package with the same
		// tag share a key and differ only in title and post time.
		return new StatusBarNotification(pkg, pkg, 1, tag, 10001, 0, notification, Process.myUserHandle(), null, time);
	}

	static NevoListener listener() {
		final NevoListener listener = Robolectric.buildService(NevoListener.class).create().get();
		// Runs whatever create queued on the main looper before the test posts anything.
		shadowOf(Looper.getMainLooper()).idle();
		return listener;
	}

	static StatusBarNotification evolve(final StatusBarNotification sbn) {
		final NevoEngine engine = new NevoEngine(app());
		// Runs what building the engine queued on the main looper before evolve is called.
		shadowOf(Looper.getMainLooper()).idle();
		// Passes the package's active decorators from the rules, with null as the second argument.
		return engine.evolve(sbn, ServiceBinder.bind(app(), INevoRules.class).getActiveDecorators(sbn.getPackageName(), null));
	}

	@Test public void listenerKeepsOneArchiveAKey() {
		final NevoListener listener = listener();
		final StatusBarNotification b = sbn(B, null, "b", 3);
		// Both posts from A share a key, so they go into one archive; B adds a second archive.
		listener.onNotificationPosted(sbn(A, null, "one", 1));
		listener.onNotificationPosted(sbn(A, null, "two", 2));
		listener.onNotificationPosted(b);
		final INotificationStore store = ServiceBinder.bind(app(), INotificationStore.class);
		assertEquals(2, store.query(Filter.EMPTY).getArchives().size());
		// A's archive keeps both versions, because their titles and post times differ.
		assertEquals(2, store.query(Filter.ofPackage(A)).getArchives().get(0).getNotifications().size());
		// Removing B's only notification drops its whole archive.
		listener.onNotificationRemoved(b);
		assertTrue(store.query(Filter.ofPackage(B)).getArchives().isEmpty());
	}

	@Test public void boundEngineEvolvesByThePackagesActiveDecorators() throws Exception {
		// Marks notifications of A only; B has no active decorator.
		final Decorator decorator = new Decorator("Mark", 0, 0, MARK).activateFor(A);
		final NevoListener listener = listener();
		final StatusBarNotification b = sbn(B, null, "b", 2);
		listener.onNotificationPosted(sbn(A, null, "a", 1));
		listener.onNotificationPosted(b);
		// Binds the engine service as a client would, through onBind, and uses the returned binder
		// as INevoEngine.
		final INevoEngine engine = (INevoEngine) Robolectric.buildService(NevoEngine.Service.class).create().get().onBind(new Intent());
		shadowOf(Looper.getMainLooper()).idle();

		final List<StatusBarNotificationEvo> a = engine.getEvolvedNotifications(Filter.ofPackage(A), null);
		assertEquals(1, a.size());
		assertTrue(NevoEngine.isEvolved(a.get(0)));
		assertTrue(a.get(0).getNotification().extras.getBoolean("marked"));
		final List<StatusBarNotificationEvo> keyed = engine.getEvolvedNotifications(Filter.ofKeys(Collections.singletonList(b.getKey())), null);
		assertEquals(b.getKey(), keyed.get(0).getKey());
		// Looked up by its key, B's notification comes back unevolved.
		assertFalse(NevoEngine.isEvolved(keyed.get(0)));
		// The empty filter returns the notifications of both packages.
		assertEquals(2, engine.getEvolvedNotifications(Filter.EMPTY, null).size());
		final List<String> stripped = Collections.singletonList(decorator.component.flattenToString());
		// Passing the decorator's flattened component as the second argument leaves it out, so A's
		// notification is not evolved.
		assertFalse(NevoEngine.isEvolved(engine.getEvolvedNotifications(Filter.ofPackage(A), stripped).get(0)));
	}

	@Test public void removalIsPassedOnToThePackagesDecorators() {
		final Decorator decorator = new Decorator("Mark", 0, 0, MARK).activateFor(A);
		final NevoListener listener = listener();
		final StatusBarNotification a = sbn(A, null, "a", 1);
		listener.onNotificationPosted(a);
		// Removal passes the key on to A's decorator and drops the archive.
		listener.onNotificationRemoved(a);
		assertEquals(Collections.singletonList(a.getKey()), decorator.removed);
		assertTrue(ServiceBinder.bind(app(), INotificationStore.class).query(Filter.EMPTY).getArchives().isEmpty());
	}

	@Test public void archiveReplacesOrAppendsAndPutsBitmapsBack() {
		// The archive starts with one notification posted at time 1.
		final Archive archive = new Archive(new ArrayDeque<>(Collections.singletonList(sbn(A, null, "one", 1))));
		archive.update(sbn(A, null, "two", 1));			// Same post time: replaced
		assertEquals(1, archive.getNotifications().size());
		final StatusBarNotification pictured = sbn(A, null, "three", 2);
		final Bitmap picture = Bitmap.createBitmap(129, 128, Bitmap.Config.ARGB_8888);
		pictured.getNotification().extras.putParcelable(Notification.EXTRA_PICTURE, picture);
		archive.update(pictured);						// New time and content: appended
		assertEquals(2, archive.getNotifications().size());
		// The latest entry still holds the very same bitmap object.
		assertSame(picture, archive.getLatest().getNotification().extras.getParcelable(Notification.EXTRA_PICTURE));
		// Once a newer entry arrives, the earlier one no longer carries the picture extra.
		archive.update(sbn(A, null, "four", 3));
		assertEquals(3, archive.getNotifications().size());
		assertFalse(pictured.getNotification().extras.containsKey(Notification.EXTRA_PICTURE));
	}

	@Test public void failingDecoratorIsSkipped() {
		// This decorator throws inside apply; evolution still returns the notification, evolved by
		// the other decorator.
		new Decorator("Fail", 0, 0, evo -> { throw new IllegalStateException(); }).activateFor(A);
		new Decorator("Mark", 1, 0, MARK).activateFor(A);
		assertTrue(NevoEngine.isEvolved(evolve(sbn(A, null, "a", 1))));
	}

	@Test public void onlyDecoratorsWithFlag2Remove() {
		// Both decorators ask for removal through EXTRA_REMOVE_INTENTION; only the flags in their
		// metadata differ.
		final Change remove = evo -> evo.getINotification().getExtras().putBoolean(NevoEngine.EXTRA_REMOVE_INTENTION, true);
		new Decorator("Keep", 0, 0, remove).activateFor(A);
		new Decorator("Remove", 0, 2, remove).activateFor(B);
		// With flags 0 the request is ignored and a notification comes back. With flag 2, evolve
		// returns null and the notification is dropped.
		assertNotNull(evolve(sbn(A, null, "a", 1)));
		assertNull(evolve(sbn(B, null, "b", 1)));
	}

	@Test public void tagAndIdAreKeptUnlessOverridden() {
		new Decorator("Mark", 0, 0, MARK).activateFor(A);
		new Decorator("Override", 0, 0, evo -> {
			// The overrides are written straight into the notification's extras, then the
			// notification is marked.
			evo.getNotification().extras.putString(NevoEngine.EXTRA_TAG_OVERRIDE, "new");
			evo.getNotification().extras.putInt(NevoEngine.EXTRA_ID_OVERRIDE, 7);
			MARK.apply(evo);
		}).activateFor(B);
		final StatusBarNotification kept = evolve(sbn(A, "tag", "a", 1));
		assertTrue(NevoEngine.isEvolved(kept));
		// With no override, the original tag and id 1 survive evolution.
		assertEquals("tag", kept.getTag());
		assertEquals(1, kept.getId());
		final StatusBarNotification overridden = evolve(sbn(B, "tag", "b", 1));
		// The override extras replace the tag and id of the evolved notification.
		assertEquals("new", overridden.getTag());
		assertEquals(7, overridden.getId());
	}
}
