/*
 * A Binder interface for fetching the collected status-bar icons and handing back a list of
 * strings; both calls may throw RemoteException.
 */
package com.rennotix.nevo.mobile.decorators;

import android.os.IInterface;
import android.os.RemoteException;

import com.rennotix.nevo.mobile.models.entries.StatusBarIcon;

import java.util.List;

public interface IInternalDecoratorIcon extends IInterface {

    public List<StatusBarIcon> getIcons() throws RemoteException;
    public void setPackages(final List<String> list) throws RemoteException;
}
