/*
 * Button listener for MessageAlertRunnable's alert: it releases the lock first and then dismisses
 * the dialog.
 */
package com.ixrorio.hsp.auth.login;

import android.content.DialogInterface;

import com.ixrorio.hsp.util.MutexLock;

class UnlockDismissListener implements
		DialogInterface.OnClickListener {
	final MessageAlertRunnable owner;
	private final MutexLock lock;

	UnlockDismissListener(MessageAlertRunnable owner, MutexLock lock) {
		this.owner = owner;
		this.lock = lock;
	}

	public void onClick(DialogInterface dialog, int which) {
		lock.unlock();
		dialog.dismiss();
	}
}
