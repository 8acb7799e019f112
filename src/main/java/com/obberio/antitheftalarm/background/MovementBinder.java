/*
 * Returned to clients that bind to the movement service, so they can call that service instance
 * directly.
 */
package com.obberio.antitheftalarm.background;

import android.os.Binder;

/**
 * Hands a bound client the movement service itself.
 */
public class MovementBinder extends Binder {
	private final BackgroundMovementService service;

	public MovementBinder(BackgroundMovementService service) {
		this.service = service;
	}

	public BackgroundMovementService getService() {
		return service;
	}
}
