/*
 * Shows a non-cancelable punished-member alert whose two buttons release the same lock at
 * different times: Close at once through CloseClickListener, Detail through a WebCloseListener
 * after the reason page closes.
 */
package com.ixrorio.hsp.auth.login;

import android.app.Activity;
import android.app.AlertDialog;

import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.MutexLock;

class PunishedAlertRunnable implements Runnable {

	private final Activity activity;
	private final MutexLock lock;

	PunishedAlertRunnable(Activity activity, MutexLock lock) {
		this.activity = activity;
		this.lock = lock;
	}

	public void run() {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);

		// Off, since a back press would skip both listeners and leave the lock held.
		alert.setCancelable(false);
		
		String message = ResourceUtil
				.getString("hsp.auth.punished.member.alert");

		alert.setMessage(message);

		alert.setPositiveButton(ResourceUtil
				.getString("hsp.common.close"),
				new CloseClickListener(this, lock));

		alert.setNegativeButton(ResourceUtil
				.getString("hsp.common.detail"),
				new DetailClickListener(this, lock));

		alert.show();
	}
}
