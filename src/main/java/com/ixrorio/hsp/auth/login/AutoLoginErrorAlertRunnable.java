/*
 * Shows a non-cancelable alert about an auto-login failure; its only button releases the MutexLock
 * handed in by the caller and then closes the dialog.
 */
package com.ixrorio.hsp.auth.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.MutexLock;

class AutoLoginErrorAlertRunnable implements Runnable
{
	private final Activity activity;
	private final MutexLock lock;

	AutoLoginErrorAlertRunnable(Activity activity, MutexLock lock) {
		this.activity = activity;
		this.lock = lock;
	}

	/**
	 * The dialog uses the stored activity as its context, so run() needs to execute on that
	 * activity's UI thread, as runOnUiThread provides.
	 */
	public void run() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this.activity);

		alert.setTitle(ResourceUtil.getString("hsp.common.alert.title"));

		String message = ResourceUtil.getString("hsp.common.error.autologin.message");
		alert.setMessage(message);
		// Not cancelable, because backing out would skip this listener and leave the lock held.
		alert.setCancelable(false);
		// Unlocks before dismissing.
		alert.setPositiveButton(ResourceUtil.getString("hsp.common.alert.positive.button"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				lock.unlock();
				dialog.dismiss();
			}
		});

		alert.show();
	}
}
