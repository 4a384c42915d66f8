/*
 * Connection through which IconUploadService reaches the decorator's icon binder.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.rennotix.nevo.mobile.decorators.IInternalDecoratorIcon;
import com.rennotix.nevo.mobile.service.IconUploadService;

/**
 * Hands the decorator's icons to the upload service off the main thread, then stops the service.
 */
public class IconServiceConnection implements ServiceConnection {

	public IconServiceConnection(final IconUploadService service) {
		this.service = service;
	}

	@Override public void onServiceConnected(final ComponentName name, final IBinder binder) {
		// The binder is stored on the service, and the value that call returns is the one used to
		// fetch the icons.
		final IInternalDecoratorIcon icons = IconUploadService.setDecoratorIcon(service, (IInternalDecoratorIcon) binder);
		// getIcons and the upload run on a new thread, so neither blocks the main thread that
		// delivers this callback.
		new Thread(() -> {
			try {
				IconUploadService.uploadIcons(service, icons.getIcons());
			} catch (final RemoteException e) {
				Log.e("IconUploadService", "Failed to get the icons", e);
			}
			// Unbinding and stopping happen even when the fetch failed, so the service ends after
			// one pass.
			service.unbindService(this);
			service.stopSelf();
		}).start();
	}

	@Override public void onServiceDisconnected(final ComponentName name) {
		// Clears the stored binder when the decorator goes away.
		IconUploadService.setDecoratorIcon(service, null);
	}

	private final IconUploadService service;
}
