/*
 * The binder is created on the first bind, and the same one is returned to every later client.
 * When the service is destroyed, the binder is closed if it implements Closeable.
 */
package unnamed;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;

import java.io.Closeable;
import java.io.IOException;

/**
 * A service that gives its clients one binder, made when first bound and closed with the service.
 */
public abstract class BinderService<T extends IInterface> extends Service {

	protected abstract IBinder createBinder();

	@Override public IBinder onBind(final Intent intent) {
		if (binder == null) binder = createBinder();
		return binder;
	}

	@Override public void onDestroy() {
		// An IOException from closing is ignored, so super.onDestroy still runs.
		if (binder instanceof Closeable) try {
			((Closeable) binder).close();
		} catch (final IOException ignored) {}
		super.onDestroy();
	}

	private IBinder binder;
}
