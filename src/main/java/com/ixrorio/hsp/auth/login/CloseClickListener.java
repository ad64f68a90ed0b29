/*
 * Close button of the punished-member alert: it releases the shared lock at once and then
 * dismisses the dialog.
 */
package com.ixrorio.hsp.auth.login;

import android.content.DialogInterface;

import com.ixrorio.hsp.util.MutexLock;

class CloseClickListener implements DialogInterface.OnClickListener {
	final PunishedAlertRunnable owner;
	private final MutexLock lock;

	CloseClickListener(PunishedAlertRunnable owner, MutexLock lock) {
		this.owner = owner;
		this.lock = lock;
	}

	public void onClick(DialogInterface dialog, int which) {
		lock.unlock();
		dialog.dismiss();
	}
}
