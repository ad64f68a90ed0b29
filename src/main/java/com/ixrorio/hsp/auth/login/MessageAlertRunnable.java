/*
 * Shows a non-cancelable alert with the caller's message and a single button whose
 * UnlockDismissListener releases the caller's lock.
 */
package com.ixrorio.hsp.auth.login;

import android.app.Activity;
import android.app.AlertDialog;

import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.MutexLock;

class MessageAlertRunnable implements Runnable {
	private final Activity activity;
	private final String message;
	private final MutexLock lock;
	
	MessageAlertRunnable(Activity activity, String message, MutexLock lock) {
		this.activity = activity;
		this.message = message;
		this.lock = lock;
	}

	public void run() {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);

		alert.setTitle(ResourceUtil.getString("hsp.common.alert.title"));

		alert.setMessage(message);
		// This button is the alert's only path to unlock; the listener gets the same lock instance
		// this runnable was built with.
		alert.setPositiveButton(
				ResourceUtil.getString("hsp.common.alert.positive.button"),
				new UnlockDismissListener(this, lock));

		// Not cancelable, because backing out would not reach the listener and would not unlock.
		alert.setCancelable(false);
		alert.show();
	}
}
