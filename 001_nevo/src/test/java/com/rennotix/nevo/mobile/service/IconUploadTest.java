/*
 * End-to-end tests of icon collection and upload. setUp installs two apps and binds the icon
 * collection decorator under both its decorator action and its client action. post() runs a
 * notification through the listener and the engine, so the decorator records its icon. upload()
 * runs IconUploadService against a local Python stub server, whose folder shows which images
 * arrived. Images are named after the md5_ entry the decorator keeps in shared preferences.
 */
package com.rennotix.nevo.mobile.service;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.rennotix.nevo.StatusBarNotificationEvo;
import com.rennotix.nevo.engine.NevoEngine;
import com.rennotix.nevo.engine.NevoListener;
import com.rennotix.nevo.engine.rule.INevoRules;
import com.rennotix.nevo.engine.store.Filter;
import com.rennotix.nevo.mobile.R;
import com.rennotix.nevo.mobile.decorators.IInternalDecoratorIcon;
import com.rennotix.nevo.mobile.models.entries.StatusBarIcon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.NotificationDecorator;
import unnamed.ServiceBinder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconUploadTest {

    static final String A = "com.example.a", B = "com.example.b";

    static Application app() { return RuntimeEnvironment.getApplication(); }

    /** The icon server from stubs/ on 127.0.0.1, with the key given (its own by default). */
    void startServer(final String... key) throws Exception {
        // Each start gets a fresh folder named by nanoTime, so runs don't see each other's files.
        folder = new File("target/icon-server/" + System.nanoTime());
        final List<String> command = new ArrayList<>(Arrays.asList("python3", "../stubs/icon_server.py", "0", folder.getPath()));
        // With no key given the stub keeps its own; the refusal test passes a different one.
        command.addAll(Arrays.asList(key));
        server = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Blocks until the stub prints its first line; the text after the last space is taken as
        // the port.
        final String listening = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        // Points the upload at the stub through this system property.
        System.setProperty("nevo.icon.server", "http://127.0.0.1:" + listening.substring(listening.lastIndexOf(' ') + 1) + "/");
    }

    @After public void stopServer() {
        // Tests that start no server leave this null.
        if (server != null) server.destroy();
    }

    /** The host's part: two apps are installed (resources that stand for their own hold their icons); Android binds the decorator. */
    @Before public void setUp() {
        for (final String pkg : new String[] { A, B }) {
            final PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            // iconKeyRoundTrips reads this version code back from the icon's JSON.
            info.versionCode = 3;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            shadowOf(app().getPackageManager()).installPackage(info);
            // Maps each fake package to this app's resources, so the icon ids below resolve for
            // it.
            ShadowPackageManager.resources.put(pkg, app().getResources());
        }
        final ComponentName component = new ComponentName(app(), IconCollectionDecorator.class);
        // One decorator instance serves both actions, so what the engine records is what the
        // client reads.
        decorator = Robolectric.buildService(IconCollectionDecorator.class).create().get();
        for (final String action : new String[] { NotificationDecorator.ACTION, app().getString(R.string.icon_decorator_client_action) }) {
            final Intent intent = new Intent(action).setComponent(component);
            // Each action is answered with the binder that onBind returns for it.
            shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, component, decorator.onBind(intent));
        }
        // The decorator is active for both packages.
        ServiceBinder.bind(app(), INevoRules.class).add(A, Collections.singletonList(component));
        ServiceBinder.bind(app(), INevoRules.class).add(B, Collections.singletonList(component));
    }

    static StatusBarNotification sbn(final String pkg, final int icon) {
        final Notification notification = new Notification.Builder(app(), "default").setSmallIcon(icon).build();
        // Every notification has id 1, no tag and post time 1; only the package and icon vary.
        return new StatusBarNotification(pkg, pkg, 1, null, 10001, 0, notification, Process.myUserHandle(), null, 1);
    }

    /** Android posts the notification to the listener; a client has the engine evolve it. */
    static void post(final StatusBarNotification sbn) throws Exception {
        // Stands in for the system posting the notification to a fresh listener.
        Robolectric.buildService(NevoListener.class).create().get().onNotificationPosted(sbn);
        final NevoEngine engine = new NevoEngine(app());
        // Runs what building the engine queued on the main looper before the query.
        shadowOf(Looper.getMainLooper()).idle();
        // The query makes the engine evolve the package's notifications, which is when the
        // decorator records the icon.
        engine.getEvolvedNotifications(Filter.ofPackage(sbn.getPackageName()), null);
    }

    List<StatusBarIcon> recorded() throws Exception {
        // Binding with the client action reaches the decorator's icon interface.
        return ((IInternalDecoratorIcon) decorator.onBind(new Intent(app().getString(R.string.icon_decorator_client_action)))).getIcons();
    }

    static String key(final StatusBarNotification sbn) throws Exception {
        // The key is derived from the notification's StatusBarIcon with the package manager.
        return new StatusBarIcon(StatusBarNotificationEvo.from(sbn), app().getPackageManager()).getUniqueKey(app().getPackageManager());
    }

    static void upload() throws Exception {
        final IconUploadService service = Robolectric.buildService(IconUploadService.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Polls every 50 ms, up to 200 times (about 10 seconds), because the upload finishes
        // later, when the service stops itself.
        for (int i = 0; i < 200 && ! shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(50);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    List<String> held() throws Exception {
        final List<String> held = new ArrayList<>();
        final File[] files = folder.listFiles();
        // listFiles returns null when the folder doesn't exist yet, which counts as empty.
        if (files != null) for (final File file : files) held.add(file.getName());
        // Sorted, so the comparisons ignore upload order.
        Collections.sort(held);
        return held;
    }

    static String md5(final StatusBarNotification sbn) throws Exception {
        // Null until the decorator has recorded this notification's icon.
        return app().getSharedPreferences("ICON_PREFERENCE", Context.MODE_PRIVATE).getString("md5_" + key(sbn), null);
    }

    @Test public void decoratorRecordsTheIconsOfEvolvedNotifications() throws Exception {
        // A and B use different drawables, so their md5 entries must differ.
        final StatusBarNotification a = sbn(A, R.drawable.ic_stat_default), b = sbn(B, R.drawable.ic_launcher);
        post(a);
        post(b);
        final List<StatusBarIcon> icons = recorded();
        assertEquals(2, icons.size());
        // A StatusBarIcon built from a key equals the recorded one, so contains works by key.
        assertTrue(icons.contains(new StatusBarIcon(key(a))));
        assertTrue(icons.contains(new StatusBarIcon(key(b))));
        assertNotEquals(md5(a), md5(b));
        // The JSON's file field is the md5 entry.
        assertEquals(md5(a), icons.get(icons.indexOf(new StatusBarIcon(key(a)))).toJson(app().getPackageManager()).getString("file"));
    }

    @Test public void uploadSendsTheImagesOnceAndMarksThemDone() throws Exception {
        startServer();
        final StatusBarNotification a = sbn(A, R.drawable.ic_stat_default), b = sbn(B, R.drawable.ic_launcher);
        post(a);
        post(b);
        upload();
        // The expected names are each md5 entry plus .png, sorted the same way held() sorts.
        final List<String> expected = new ArrayList<>(Arrays.asList(md5(a) + ".png", md5(b) + ".png"));
        Collections.sort(expected);
        assertEquals(expected, held());
        final byte[] png = Files.readAllBytes(new File(folder, md5(a) + ".png").toPath());
        // Bytes 1 to 3 of a PNG file's signature spell PNG.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
        // A successful upload clears what the decorator recorded.
        assertTrue(recorded().isEmpty());
        upload();  // Nothing new: nothing is sent
        assertEquals(expected, held());
    }

    @Test public void onlyTheImagesThatTheServerLacksAreUploaded() throws Exception {
        startServer();
        final StatusBarNotification a = sbn(A, R.drawable.ic_stat_default), b = sbn(B, R.drawable.ic_launcher);
        post(a);
        post(b);
        // Creates the stub's folder early so a file can be put there before the upload.
        Files.createDirectories(folder.toPath());
        Files.write(new File(folder, md5(a) + ".png").toPath(), "held".getBytes());  // Uploaded before by someone else
        upload();
        // The placeholder text is still there, so the image the server already held was not sent
        // again.
        assertEquals("held", new String(Files.readAllBytes(new File(folder, md5(a) + ".png").toPath())));
        assertTrue(new File(folder, md5(b) + ".png").exists());
    }

    @Test public void nothingIsMarkedDoneWhenTheServerRefuses() throws Exception {
        // Started with a different key, the stub refuses the upload.
        startServer("another-key");
        post(sbn(A, R.drawable.ic_stat_default));
        upload();
        // Nothing arrived, and the icon stays recorded for a later upload.
        assertTrue(held().isEmpty());
        assertEquals(1, recorded().size());
    }

    @Test public void iconKeyRoundTrips() throws Exception {
        final StatusBarNotification a = sbn(A, R.drawable.ic_launcher);
        final StatusBarIcon icon = new StatusBarIcon(StatusBarNotificationEvo.from(a), app().getPackageManager());
        // Parses the key back into a StatusBarIcon.
        final StatusBarIcon parsed = new StatusBarIcon(key(a));
        // The built and parsed icons are equal, hash alike and give back the same key.
        assertEquals(icon, parsed);
        assertEquals(icon.hashCode(), parsed.hashCode());
        assertEquals(key(a), parsed.getUniqueKey(app().getPackageManager()));
        assertEquals(3, parsed.toJson(app().getPackageManager()).getInt("version_code"));
    }

    File folder;
    java.lang.Process server;
    IconCollectionDecorator decorator;
}
