/*
 * Stores each package's decorator list under the package name, in the private "rules" preferences,
 * as one comma-joined string of flattened components. Reads split the string back; getDecorators
 * then matches the list against the services that answer NotificationDecorator.ACTION, and
 * getActiveDecorators filters and sorts that result. An empty list is never stored: set removes
 * the key instead, so get gives an empty list for that package.
 */
package com.rennotix.nevo.engine.rule;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.rennotix.nevo.engine.decorator.NevoDecoratorInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.NotificationDecorator;

/**
 * The rules, kept in the app's preferences: a package's decorators as flattened components.
 */
public class NevoRules implements INevoRules {

	public NevoRules(final Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("rules", Context.MODE_PRIVATE);
	}

	/**
	 * A decorator's priority is its intent filter's, its flags the meta-data {@link #META_FLAGS} of its service.
	 */
	@Override public List<NevoDecoratorInfo> getDecorators(final String pkg) {
		final List<ComponentName> rule = get(pkg);
		final List<NevoDecoratorInfo> decorators = new ArrayList<>();
		for (final ResolveInfo service : context.getPackageManager().queryIntentServices(new Intent(NotificationDecorator.ACTION),
				PackageManager.GET_RESOLVED_FILTER | PackageManager.GET_META_DATA)) {
			final ComponentName component = new ComponentName(service.serviceInfo.packageName, service.serviceInfo.name);
			// The rank is the decorator's position in the rule. Services not in the rule give -1
			// and are skipped, and rule entries with no installed service never appear in the
			// result.
			final int rank = rule.indexOf(component);
			if (rank < 0) continue;
			final Bundle meta = service.serviceInfo.metaData;
			// Without meta-data, or without the META_FLAGS entry, the flags are 0.
			decorators.add(new NevoDecoratorInfo(component, service.priority, 0, rank, meta == null ? 0 : meta.getInt(META_FLAGS)));
		}
		return decorators;
	}

	@Override public List<NevoDecoratorInfo> getActiveDecorators(final String pkg, final List<String> stripped_runtime_actions) {
		final List<NevoDecoratorInfo> active = new ArrayList<>();
		for (final NevoDecoratorInfo decorator : getDecorators(pkg))
			if (stripped_runtime_actions == null || ! stripped_runtime_actions.contains(decorator.getFlattenedComponent())) active.add(decorator);
		// Sorts by the natural order of NevoDecoratorInfo.
		Collections.sort(active);
		return active;
	}

	@Override public List<ComponentName> get(final String pkg) {
		final List<ComponentName> rule = new ArrayList<>();
		final String value = prefs.getString(pkg, null);
		// Example: "a/.X,b/.Y" splits into two components, kept in stored order; a package without
		// a rule yields an empty list.
		if (value != null) for (final String flat : value.split(",")) rule.add(ComponentName.unflattenFromString(flat));
		return rule;
	}

	@Override public Map<String, List<ComponentName>> getAll() {
		final Map<String, List<ComponentName>> all = new HashMap<>();
		// Every key in these preferences is a package name, since set writes nothing else.
		for (final String pkg : prefs.getAll().keySet()) all.put(pkg, get(pkg));
		return all;
	}

	@Override public void add(final String pkg, final List<ComponentName> decorators) {
		final List<ComponentName> rule = get(pkg);
		// Components already present keep their place, and new ones go to the end in the given
		// order.
		for (final ComponentName decorator : decorators) if (! rule.contains(decorator)) rule.add(decorator);
		set(pkg, rule);
	}

	@Override public void set(final String pkg, final List<ComponentName> decorators) {
		// apply writes to disk asynchronously, but the in-memory preferences change at once, so a
		// following get sees the change.
		if (decorators.isEmpty()) prefs.edit().remove(pkg).apply();
		else prefs.edit().putString(pkg, Joiner.on(',').join(Lists.transform(decorators, ComponentName::flattenToString))).apply();
	}

	private final Context context;
	private final SharedPreferences prefs;

	/**
	 * Flag 2 lets the decorator remove the notification.
	 */
	public static final String META_FLAGS = "nevo.flags";
}
