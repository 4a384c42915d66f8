/*
 * Declares the calls a decorator can make on a notification's extras: read, write and remove by
 * key. Any call may throw RemoteException, so every caller must handle a failed remote call.
 */
package com.rennotix.android.os;

import android.os.RemoteException;

/**
 * A decorator's view of the extras of a notification.
 */
public interface IBundle {

	void remove(String key) throws RemoteException;
	String getString(String key) throws RemoteException;
	int getInt(String key, int default_value) throws RemoteException;
	void putBoolean(String key, boolean value) throws RemoteException;
	boolean getBoolean(String key, boolean default_value) throws RemoteException;
}
