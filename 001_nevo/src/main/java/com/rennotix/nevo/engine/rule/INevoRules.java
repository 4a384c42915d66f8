/*
 * Declares the per-package decorator rules: lists of decorator components that can be read,
 * appended to or replaced, and that can be resolved into info on the installed decorators.
 */
package com.rennotix.nevo.engine.rule;

import android.content.ComponentName;

import com.rennotix.nevo.engine.decorator.NevoDecoratorInfo;

import java.util.List;
import java.util.Map;

/**
 * Which decorators are activated for which package.
 */
public interface INevoRules {

	/**
	 * The installed decorators activated for the package.
	 */
	List<NevoDecoratorInfo> getDecorators(String pkg);

	/**
	 * {@link #getDecorators(String)} less those whose flattened component is stripped, sorted by priority.
	 */
	List<NevoDecoratorInfo> getActiveDecorators(String pkg, List<String> stripped_runtime_actions);

	/**
	 * Never null; the caller may change it.
	 */
	List<ComponentName> get(String pkg);

	/**
	 * Every package that has a rule, mapped to its list.
	 */
	Map<String, List<ComponentName>> getAll();

	/**
	 * Appends those not there yet.
	 */
	void add(String pkg, List<ComponentName> decorators);

	/**
	 * Replaces the package's list.
	 */
	void set(String pkg, List<ComponentName> decorators);
}
