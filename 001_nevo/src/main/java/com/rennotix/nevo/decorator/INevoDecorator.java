/*
 * Declares the calls the engine makes on a decorator: apply, to change an evolving notification,
 * and notice of a removed notification's key, each with options.
 */
package com.rennotix.nevo.decorator;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.rennotix.nevo.StatusBarNotificationEvo;

public interface INevoDecorator extends IInterface {

	void apply(StatusBarNotificationEvo evolving, Bundle options) throws RemoteException;
	void onNotificationRemoved(String key, Bundle options) throws RemoteException;
}
