/*
 * A Binder that is its own IInternalDecoratorIcon, so asBinder gives back the object itself; the
 * icon methods are left to subclasses.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;

import com.rennotix.nevo.mobile.decorators.IInternalDecoratorIcon;

/**
 * The binder that IconCollectionDecorator gives to its icon clients.
 */
public abstract class DecoratorBinder extends Binder implements IInternalDecoratorIcon {

	@Override public IBinder asBinder() { return this; }
}
