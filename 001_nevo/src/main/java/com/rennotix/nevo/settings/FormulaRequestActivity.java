/*
 * Lets a decorator app ask, for a result, to activate its decorator for one target package or to
 * deactivate it for one package or for all of them. onCreate checks the request first and finishes
 * at once if it fails. Otherwise a confirmation dialog is shown from the Engine rules callback.
 * Its buttons either change the rules through activateDecorator or deactivateDecorator or finish,
 * and each path that finishes sets RESULT_OK except the errors. A failed request or a rule error
 * finishes without a result, so the caller receives the Activity default RESULT_CANCELED.
 */
package com.rennotix.nevo.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.google.common.collect.FluentIterable;
import com.rennotix.nevo.SettingsActivity;
import com.rennotix.nevo.mobile.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import unnamed.Decorators;
import unnamed.Engine;

import static android.content.pm.PackageManager.MATCH_UNINSTALLED_PACKAGES;

/**
 * The activity to handle {@link #ACTIVATE_DECORATOR} and {@link #DEACTIVATE_DECORATOR}.
 *
 */
public class FormulaRequestActivity extends Activity {

	/**
	 * A null result means a dialog now owns the activity and will finish it. Any other result
	 * finishes at once, and an empty string finishes without logging.
	 */
	@Override public void onCreate(final Bundle state) {
		super.onCreate(state);
		final String error = validateRequest();
		if (error == null) return;
		if (! error.isEmpty()) Log.e(TAG, error);
		finish();
	}

	/**
	 * The checks run in this order: caller, action, extras, caller identity, then package lookups.
	 * The first failure returns its message, and a passed request returns the dialog method's
	 * result, which is always null.
	 */
	public final String validateRequest() {
		final Intent intent = getIntent();
		final String action = intent.getAction();
		final String caller = getCallingPackage();
		final ComponentName decorator = intent.getParcelableExtra(EXTRA_DECORATOR);
		final String target = intent.getStringExtra(EXTRA_TARGET);

		// getCallingPackage is only non-null when the activity was started with
		// startActivityForResult, which the identity check below depends on.
		if (caller == null) return action + " must be started with startActivityForResult().";
		final boolean activate = ACTIVATE_DECORATOR.equals(action);
		if (! activate && ! DEACTIVATE_DECORATOR.equals(action)) return "Unsupported action: " + action;

		// Activation needs a target package, while deactivation without a target means every
		// package in the rules.
		if (decorator == null || (activate && target == null)) return "Missing required extras for " + action;
		// The caller's package must own the decorator component, so an app can only request
		// changes to its own decorator.
		if (! caller.equals(decorator.getPackageName())) return action + " must be started by the decorator package.";

		final PackageManager pm = getPackageManager();

		final ServiceInfo decorator_info;
		try {
			decorator_info = pm.getServiceInfo(decorator, 0);
		} catch (final PackageManager.NameNotFoundException e) {
			return "Decorator not found: " + decorator.flattenToShortString();
		}

		ApplicationInfo target_info = null;
		if (target != null) try {
			// MATCH_UNINSTALLED_PACKAGES lets the lookup also find a package that is uninstalled
			// but still has its data kept.
			target_info = pm.getApplicationInfo(target, MATCH_UNINSTALLED_PACKAGES);
		} catch (final PackageManager.NameNotFoundException e) {
			return "Target package not found: " + target;
		}

		return activate ? showActivateDialog(decorator, decorator_info, target_info)
				: showDeactivateDialog(decorator, decorator_info, target_info);
	}

	/**
	 * When the engine is not ready, the only choices are opening settings or cancelling. Otherwise
	 * the rules decide between an "already activated" notice and the activation prompt.
	 */
	public final String showActivateDialog(final ComponentName decorator, final ServiceInfo decorator_info, final ApplicationInfo target_info) {
		if (! Engine.isReady(this)) {	// Engine not ready
			createDialogBuilder().setMessage(R.string.dialog_engine_not_ready)
					.setPositiveButton(R.string.action_setup, (d, w) -> openSettings())
					.setNegativeButton(android.R.string.cancel, (d, w) -> finish())
					.show();
		} else Engine.withRules(this).then(rules -> {
			if (rules.get(target_info.packageName).contains(decorator)) {	// Activated
				createDialogBuilder().setMessage(R.string.dialog_already_activated_text)
						.setPositiveButton(android.R.string.ok, (d, w) -> { setResult(RESULT_OK); finish(); }).show();
			} else {	// Not activated yet
				final PackageManager pm = getPackageManager();
				// The prompt is built from four paragraphs separated by blank lines, each in its
				// own font: a sentence naming both apps, the decorator service label, a heading,
				// and the text of the decorator's descriptionRes loaded from its own package.
				final SpannableStringBuilder message = new SpannableStringBuilder()
						.append(getString(R.string.dialog_activate_decorator_text,
										  decorator_info.applicationInfo.loadLabel(pm), target_info.loadLabel(pm)),
								new TypefaceSpan("sans-serif"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
						.append("\n\n").append(decorator_info.loadLabel(pm), new TypefaceSpan("sans-serif-medium"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
						.append("\n\n").append(getString(R.string.dialog_decorator_description_text),
											   new TypefaceSpan("sans-serif-thin"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
						.append("\n\n").append(pm.getText(decorator_info.packageName, decorator_info.descriptionRes, decorator_info.applicationInfo),
											   new TypefaceSpan("sans-serif-condensed"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				createDialogBuilder()
						.setMessage(message)
						.setPositiveButton(R.string.action_activate, (d, w) -> activateDecorator(decorator, target_info.packageName))
						.setNegativeButton(android.R.string.cancel, (d, w) -> finish())
						.show();
			}
		});
		return null;
	}

	/**
	 * With no target, the decorator counts as activated if any package's list in the rules
	 * contains it. With a target, only that package's list is checked, and a missing list counts
	 * as not activated.
	 */
	public final String showDeactivateDialog(final ComponentName decorator, final ServiceInfo decorator_info, final ApplicationInfo target_info) {
		Engine.withRules(this).then(rules -> {
			final boolean activated;
			if (target_info != null) {
				final List<ComponentName> decorators = rules.get(target_info.packageName);
				activated = decorators != null && decorators.contains(decorator);
			} else {
				final Map<String, List<ComponentName>> all = rules.getAll();
				activated = all != null && FluentIterable.from(all.entrySet()).anyMatch(e -> e.getValue().contains(decorator));
			}
			if (! activated) {	// Not activated
				createDialogBuilder().setMessage(R.string.dialog_not_activated_text)
						.setPositiveButton(android.R.string.ok, (d, w) -> { setResult(RESULT_OK); finish(); }).show();
			} else {	// Activated
				final PackageManager pm = getPackageManager();
				final SpannableStringBuilder message = new SpannableStringBuilder()
						.append(getString(R.string.dialog_deactivate_decorator_text,
										  decorator_info.applicationInfo.loadLabel(pm), decorator_info.loadLabel(pm)),
								new TypefaceSpan("sans-serif"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
						.append("\n\n").append(target_info != null ? target_info.loadLabel(pm) : getText(R.string.all_apps),
											   new TypefaceSpan("sans-serif-medium"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
						.append("\n\n").append(getString(R.string.dialog_decorator_description_text),
											   new TypefaceSpan("sans-serif-thin"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
						.append("\n\n").append(pm.getText(decorator_info.packageName, decorator_info.descriptionRes, decorator_info.applicationInfo),
											   new TypefaceSpan("sans-serif-condensed"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				createDialogBuilder()
						.setMessage(message)
						.setPositiveButton(R.string.action_deactivate, (d, w) -> deactivateDecorator(decorator, target_info))
						.setNegativeButton(android.R.string.cancel, (d, w) -> finish())
						.show();
			}
		});
		return null;
	}

	/**
	 * Dialogs can't be cancelled by back or outside touch, so each one closes only through its
	 * buttons, and every button ends in finish or opens settings.
	 */
	public final AlertDialog.Builder createDialogBuilder() {
		return new AlertDialog.Builder(
				new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert))
				.setTitle(R.string.app_long_name).setIcon(getApplicationInfo().icon).setCancelable(false);
	}

	public final void openSettings() {
		startActivity(new Intent(this, SettingsActivity.class));
		finish();
	}

	/**
	 * The decorator is passed to the rules as a one-element list for the target package.
	 * Decorators.onActivated is then told about the change before the result is set.
	 */
	public final void activateDecorator(final ComponentName decorator, final String target_package) {
		Engine.withRules(this).then(rules -> {
			rules.add(target_package, Collections.singletonList(decorator));
			Decorators.onActivated(this, rules, target_package);
			setResult(RESULT_OK);
			finish();
		}).onError(t -> {
			Log.e(TAG, "Error activating decorator: " + decorator.flattenToShortString(), t);
			finish();
			return null;
		});
	}

	/**
	 * A list is written back with rules.set only when remove actually found the decorator. For
	 * example, if the decorator appears under two of five packages, exactly two set calls happen.
	 */
	public final void deactivateDecorator(final ComponentName decorator, final ApplicationInfo target) {
		Engine.withRules(this).then(rules -> {
			if (target != null) {
				final List<ComponentName> decorators = rules.get(target.packageName);
				if (decorators.remove(decorator)) rules.set(target.packageName, decorators);
			} else {
				final Map<String, List<ComponentName>> all = rules.getAll();
				if (all != null) for (final Map.Entry<String, List<ComponentName>> e : all.entrySet()) {
					final List<ComponentName> rule = e.getValue();
					if (rule.remove(decorator)) rules.set(e.getKey(), rule);
				}
			}
			Toast.makeText(this, R.string.decorator_deactivated, Toast.LENGTH_LONG).show();
			setResult(RESULT_OK);
			finish();
		}).onError(t -> {
			Log.e(TAG, "Error activating decorator: " + decorator.flattenToShortString(), t);
			finish();
			return null;
		});
	}

	/**
	 * These must match the action and extra names used by the requesting decorator app.
	 */
	private static final String ACTIVATE_DECORATOR = "com.example.nevo.action.ACTIVATE_DECORATOR";
	private static final String DEACTIVATE_DECORATOR = "com.example.nevo.action.DEACTIVATE_DECORATOR";
	private static final String EXTRA_DECORATOR = "nevo.decorator";
	private static final String EXTRA_TARGET = "nevo.target";
	private static final String TAG = "Nevo.FRA";
}
