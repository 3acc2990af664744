/*
 * Forwards each of the three MiYuGameCallback events, unchanged, to the callback it was built
 * with.
 */
package com.app.yjy.game;

import com.ralberen.game.lib.callback.MiYuGameCallback;

class MiYuGameCallbackWrapper implements MiYuGameCallback {
	
	/**
	 * Target of every forwarded event; a null here fails on the first event.
	 */
	private final MiYuGameCallback callback;

	MiYuGameCallbackWrapper(MiYuGameCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onMiYuGameSucess(String msg) {
		callback.onMiYuGameSucess(msg);
	}

	@Override
	public void onMiYuGameFailure() {
		callback.onMiYuGameFailure();
	}

	@Override
	public void onMiYuGameCancel() {
		callback.onMiYuGameCancel();
	}

}
