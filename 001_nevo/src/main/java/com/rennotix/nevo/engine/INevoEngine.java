/*
 * Remote interface through which callers fetch notifications matching a store filter, as they look
 * after the decorators active for each package.
 */
package com.rennotix.nevo.engine;

import android.os.IInterface;
import android.os.RemoteException;

import com.rennotix.nevo.StatusBarNotificationEvo;
import com.rennotix.nevo.engine.store.Filter;

import java.util.List;

public interface INevoEngine extends IInterface {

	List<StatusBarNotificationEvo> getEvolvedNotifications(Filter filter, List<String> stripped_runtime_actions) throws RemoteException;
}
