/*
 * Local engine binder whose asBinder returns itself; the INevoEngine methods are left to
 * subclasses.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;

import com.rennotix.nevo.engine.INevoEngine;

/**
 * The binder of the engine: a client in this process casts what it is bound to to INevoEngine.
 */
public abstract class INevoEngineStub extends Binder implements INevoEngine {

	@Override public IBinder asBinder() { return this; }
}
