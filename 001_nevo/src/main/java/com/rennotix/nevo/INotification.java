/*
 * Declares the notification handle a decorator gets, which gives access to its extras.
 */
package com.rennotix.nevo;

import android.os.RemoteException;

import com.rennotix.android.os.IBundle;

/**
 * A decorator's view of the notification that it evolves.
 */
public interface INotification {

	IBundle getExtras() throws RemoteException;
}
