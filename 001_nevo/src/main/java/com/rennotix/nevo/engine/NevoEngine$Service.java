package com.rennotix.nevo.engine;

import android.os.IBinder;

import unnamed.BinderService;

public class NevoEngine$Service extends BinderService<INevoEngine> {

	@Override protected IBinder createBinder() { return new NevoEngine(this); }
}
