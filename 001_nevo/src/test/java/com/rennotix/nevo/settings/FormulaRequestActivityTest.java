/*
 * These Robolectric tests drive FormulaRequestActivity the way a decorator app would. setUp
 * installs fake packages in the shadow package manager and brings the engine online through
 * SetupTest.connect. Each test then starts the activity with an action, optional "nevo.decorator"
 * and "nevo.target" extras and a chosen calling package. It answers the latest alert dialog and
 * checks the rules store, the result code, toasts and which activity was started next. Rules are
 * read back through rules() on every call, so a rule added by one request is seen by the next
 * request in the same test. The @After method takes the engine offline again, so each test starts
 * from a known state.
 */
package com.rennotix.nevo.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.rennotix.nevo.SettingsActivity;
import com.rennotix.nevo.engine.rule.INevoRules;
import com.rennotix.nevo.mobile.R;
import com.rennotix.nevo.setup.SetupTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import unnamed.ServiceBinder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FormulaRequestActivityTest {

	/**
	 * These are the only two actions that reach a dialog; refusedRequestsEndAtOnce shows any other
	 * action ends the activity at once.
	 */
	static final String ACTIVATE = "com.example.nevo.action.ACTIVATE_DECORATOR", DEACTIVATE = "com.example.nevo.action.DEACTIVATE_DECORATOR";
	/**
	 * DECORATOR_APP is both the installed decorator package and the caller of every accepted
	 * request. OTHER serves as a second target and as a wrong caller.
	 */
	static final String DECORATOR_APP = "com.example.decorator", TARGET = "com.example.target", OTHER = "com.example.other";
	/**
	 * Matches the service registered in setUp; unknown component names in the same package are
	 * refused.
	 */
	static final ComponentName DECORATOR = new ComponentName(DECORATOR_APP, DECORATOR_APP + ".Bold");
	static final ComponentName SELECTED = new ComponentName(DECORATOR_APP, DECORATOR_APP + ".Selected");

	static Application app() { return RuntimeEnvironment.getApplication(); }
	/**
	 * A new binding is made on each call. The tests only read from it and add to it.
	 */
	static INevoRules rules() { return ServiceBinder.bind(app(), INevoRules.class); }

	/**
	 * Registers a bare package and returns its ApplicationInfo so the decorator service can share
	 * it.
	 */
	static ApplicationInfo install(final String pkg) {
		final PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// The label is the last package segment plus " app": "com.example.target" gives "target
		// app", which the activation message is checked to contain.
		info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1) + " app";
		shadowOf(app().getPackageManager()).installPackage(info);
		return info.applicationInfo;
	}

	/**
	 * The host's part: a decorator app (its service, described in resources that stand for its own, and its
	 * 'selected' activity) and two target apps are installed; the engine is online.
	 */
	@Before public void setUp() {
		final ShadowPackageManager pm = shadowOf(app().getPackageManager());
		final ServiceInfo service = new ServiceInfo();
		service.packageName = DECORATOR_APP;
		service.name = DECORATOR.getClassName();
		service.nonLocalizedLabel = "Bold titles";
		// The description is a string of this app; the resources mapping below lets it be read as
		// the decorator package's own.
		service.descriptionRes = R.string.icon_decorator_description;
		service.applicationInfo = install(DECORATOR_APP);
		pm.addOrUpdateService(service);
		ShadowPackageManager.resources.put(DECORATOR_APP, app().getResources());	// Holds the description
		pm.addActivityIfNotPresent(SELECTED);
		// The activation test expects SELECTED to be the next started activity, and this filter is
		// all that is registered for it.
		final IntentFilter selected = new IntentFilter(Intent.ACTION_MAIN);
		selected.addCategory(Intent.CATEGORY_SELECTED_ALTERNATIVE);
		selected.addDataScheme("decorator");
		pm.addIntentFilterForActivity(SELECTED, selected);
		install(TARGET);
		install(OTHER);
		// Online by default; engineNotReadyOffersTheSetup disconnects before its request.
		SetupTest.connect(true);
	}

	@After public void disconnect() { SetupTest.connect(false); }

	/** Started for result by the caller, as a decorator app would. */
	static Activity request(final String caller, final String action, final ComponentName decorator, final String target) {
		final Intent intent = new Intent(action);
		// A null argument leaves the extra out, which is how refusedRequestsEndAtOnce models
		// missing extras.
		if (decorator != null) intent.putExtra("nevo.decorator", decorator);
		if (target != null) intent.putExtra("nevo.target", target);
		final ActivityController<FormulaRequestActivity> controller = Robolectric.buildActivity(FormulaRequestActivity.class, intent);
		// Set before create so the caller is already known when the activity starts; a null caller
		// stands for a launch not made for result.
		shadowOf(controller.get()).setCallingPackage(caller);
		controller.create();
		// Runs posted work so the dialog is shown, or the finish happens, before the caller looks.
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	static String press(final int button) {
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message is read before the click, since clicking dismisses the dialog; it is
		// returned so the test can check it.
		final String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(button).performClick();
		// Lets the button's work finish, such as rule changes, the result, toasts and started
		// activities, before the assertions run.
		shadowOf(Looper.getMainLooper()).idle();
		return message;
	}

	@Test public void activationAddsTheRuleAndOpensTheSelectedActivity() {
		final Activity activity = request(DECORATOR_APP, ACTIVATE, DECORATOR, TARGET);
		final String message = press(DialogInterface.BUTTON_POSITIVE);
		// The message must name the decorator app label, the target app label, the service label
		// and the service description.
		assertTrue(message, message.contains("decorator app") && message.contains("target app") && message.contains("Bold titles"));
		assertTrue(message, message.contains(app().getString(R.string.icon_decorator_description)));
		assertEquals(Collections.singletonList(DECORATOR), rules().get(TARGET));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(SELECTED, shadowOf(app()).getNextStartedActivity().getComponent());

		// Asking again for the same pair gives the already-activated text but still returns
		// RESULT_OK.
		final Activity again = request(DECORATOR_APP, ACTIVATE, DECORATOR, TARGET);
		assertEquals(app().getString(R.string.dialog_already_activated_text), press(DialogInterface.BUTTON_POSITIVE));
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
	}

	@Test public void cancelGivesNoResult() {
		final Activity activity = request(DECORATOR_APP, ACTIVATE, DECORATOR, TARGET);
		// Declining finishes the activity with RESULT_CANCELED and stores no rule.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertTrue(rules().get(TARGET).isEmpty());
	}

	@Test public void deactivationTakesTheDecoratorOut() {
		// The rule is seeded directly, so only the deactivation path is exercised.
		rules().add(TARGET, Collections.singletonList(DECORATOR));
		final Activity activity = request(DECORATOR_APP, DEACTIVATE, DECORATOR, TARGET);
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(rules().get(TARGET).isEmpty());
		assertEquals(app().getString(R.string.decorator_deactivated), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

		// A second deactivation finds nothing to remove, shows the not-activated text and still
		// returns RESULT_OK.
		final Activity again = request(DECORATOR_APP, DEACTIVATE, DECORATOR, TARGET);
		assertEquals(app().getString(R.string.dialog_not_activated_text), press(DialogInterface.BUTTON_POSITIVE));
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
	}

	@Test public void deactivationWithoutTargetCoversEveryApp() {
		rules().add(TARGET, Collections.singletonList(DECORATOR));
		rules().add(OTHER, Collections.singletonList(DECORATOR));
		// With no target the message names all apps, and the decorator is removed for TARGET and
		// OTHER alike.
		request(DECORATOR_APP, DEACTIVATE, DECORATOR, null);
		assertTrue(press(DialogInterface.BUTTON_POSITIVE).contains(app().getString(R.string.all_apps)));
		assertTrue(rules().getAll().isEmpty());
	}

	@Test public void engineNotReadyOffersTheSetup() {
		SetupTest.connect(false);
		request(DECORATOR_APP, ACTIVATE, DECORATOR, TARGET);
		// The positive button on the not-ready dialog leads to SettingsActivity.
		assertEquals(app().getString(R.string.dialog_engine_not_ready), press(DialogInterface.BUTTON_POSITIVE));
		assertEquals(SettingsActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test public void refusedRequestsEndAtOnce() {
		// Not registered in setUp, so it must be refused like a missing extra.
		final ComponentName unknown = new ComponentName(DECORATOR_APP, DECORATOR_APP + ".Unknown");
		final Activity[] refused = {
				request(null, ACTIVATE, DECORATOR, TARGET),						// Not started for result
				request(DECORATOR_APP, "com.example.nevo.action.OTHER", DECORATOR, TARGET),
				request(DECORATOR_APP, ACTIVATE, DECORATOR, null),				// Missing extras
				request(DECORATOR_APP, DEACTIVATE, null, TARGET),
				request(OTHER, ACTIVATE, DECORATOR, TARGET),					// Not the decorator's package
				request(DECORATOR_APP, ACTIVATE, unknown, TARGET),
				request(DECORATOR_APP, ACTIVATE, DECORATOR, "com.example.unknown") };
		for (final Activity activity : refused) assertTrue(activity.isFinishing());
		// No refused request shows a dialog, so none exists at all after all seven.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
