/*
 * Decides from the launching state in HSPCore's service properties whether a notice dialog must
 * appear before login, and returns whether login may go on. checkLncState seeds mLoginable from
 * LncInfoManager.isLoginable(), asks isShowUi whether the state and configuration call for a
 * dialog, and builds one with getLncStateDialog. The dialog is posted to the activity's UI thread
 * while the calling thread enters the shared lock. Every button of every dialog variant calls
 * unlock(), and the update buttons clear mLoginable first.
 */
package com.ixrorio.hsp.auth.lnc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPServiceProperties.HSPLaunchingState;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.AppUtil;
import com.ixrorio.hsp.util.CalendarUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.MutexLock;
import com.ixrorio.hsp.util.TimestampUtil;

/**
 * 로그인이 가능한 상태인지를 확인하기 위해 <br>
 * 게임, 플랫폼의 공지사항을 표시한다. <br>
 * LNC info 를 참조하여 표시한다. <br>
 *  
 */
public final class LncStateManager {

	public static final String TAG = "LncStateManager";
	/**
	 * Value returned by checkLncState: reset from LncInfoManager on each call, and set to false by
	 * either "update now" button before it releases the lock.
	 */
	private boolean mLoginable;
	public static final String LNC_STATE_INSPECTION_PREF_TAG = "inspection.pref";
	/**
	 * Shared by checkLncState, which calls lock() after posting the dialog, and the button
	 * listeners, which each call unlock(); any new dialog path must also call unlock() to match.
	 */
	private final MutexLock lock = MutexLock.createLock();
	LncStateManager() {
	}

	/**
	 * With no dialog this returns LncInfoManager.isLoginable() as read; otherwise it returns the
	 * flag after lock(), which an update button may have set to false.
	 */
	boolean checkLncState(final Activity activity) {
		Log.d(TAG, "showLncStateDialog: " + activity);
		HSPLaunchingState launchingState = HSPCore.getInstance().getServiceProperties().getLaunchingState();
		this.mLoginable = LncInfoManager.isLoginable();
		if (isShowUi(launchingState)) {
			final AlertDialog.Builder builder = getLncStateDialog(activity, launchingState);
			if (builder != null) {
				// Shown through runOnUiThread because dialogs are shown on the UI thread, while
				// this method goes on to the lock() call.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Log.d(TAG, "lnc state alert show");
						builder.show();
					}
				});
				// Matched by the unlock() in whichever button is pressed; the dialog is
				// non-cancelable, so a button is the only way out.
				lock.lock();
			}
		}
		return this.mLoginable;
	}

	/**
	 * Has a side effect: for the latest-version state it saves the update timestamp, so a second
	 * call with the same date string returns false.
	 */
	private boolean isShowUi(HSPLaunchingState launchingState) {
		boolean isShowUi = false;
		if (launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_OK) {
			isShowUi = false;
		} else if (launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_CLIENT_VERSION_FAIL) {
			isShowUi = HSPCore.getInstance().getConfiguration().isShowUiVersionCheck();
		} else if (launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_CLIENT_LATESET_VERSION_EXIST) {
			if (HSPCore.getInstance().getConfiguration().isShowUiVersionCheck()) {
				String prevStamp = TimestampUtil.loadLncVersionUpdateTimeStamp();
				String currentStamp = CalendarUtil.getCurrentDateString8();
				Log.d(TAG, "VERSION UPDATE CHECK: prev=" + prevStamp + ",current=" + currentStamp);
				// A missing stored stamp also differs from the current string, so the notice
				// shows; when the stored stamp equals the current one, isShowUi stays false. If
				// isShowUiVersionCheck is false, the stamp is not touched.
				if (!currentStamp.equals(prevStamp)) {
					TimestampUtil.saveLncVersionUpdateTimeStamp();
					isShowUi = true;
				}
			}
		} else {
			// Every state not tested above follows the maintenance UI flag.
			isShowUi = HSPCore.getInstance().getConfiguration().isShowUiMaintenance();
		}
		return isShowUi;
	}

	/**
	 * Never returns null: a state not named in any branch falls to the last branch, which logs an
	 * error and shows a generic message.
	 */
	private AlertDialog.Builder getLncStateDialog(final Activity activity, final HSPLaunchingState launchingState) {
		Log.d(TAG, "getLncStateDialog: " + launchingState);
		// Server text; when it is null, each branch falls back to a resource whose key ends in
		// launchingState.toString().
		String stateMessage = LncInfoManager.getStateMessage();
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		/**
		 *	FAIL Case
		 */
		if (launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_GAME_INFO_FAIL) {
			builder.setTitle(ResourceUtil.getString("hsp.common.alert.title"));
			builder.setMessage(stateMessage != null ? stateMessage : ResourceUtil.getString("hsp.lnc.status.alert." + launchingState.toString()));
			builder.setPositiveButton(ResourceUtil.getString("hsp.common.alert.positive.button"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					lock.unlock();
					dialog.dismiss();
				};
			});
		} else if (launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_CLIENT_VERSION_FAIL) {
			builder.setTitle(ResourceUtil.getString("hsp.common.alert.title"));
			builder.setMessage(stateMessage != null ? stateMessage : ResourceUtil.getString("hsp.lnc.status.alert." + launchingState.toString()));
			builder.setPositiveButton(ResourceUtil.getString("hsp.lnc.status.alert.update.now"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// mLoginable is cleared before unlock(), so the value checkLncState returns
					// after lock() already reflects this choice; the download URL then opens in
					// the default viewer.
					mLoginable = false;
					lock.unlock();
					Uri uri = Uri.parse(LncInfoManager.getDownloadUrl());
					AppUtil.launchDefaultViewer(uri);
				}
			});
		} else if (launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_CLIENT_LATESET_VERSION_EXIST) {
			/**
			 * NOTICE Case
			 */
			builder.setTitle(ResourceUtil.getString("hsp.common.alert.title"));
			builder.setMessage(stateMessage != null ? stateMessage : ResourceUtil.getString("hsp.lnc.status.alert." + launchingState.toString()));
			// Here the positive button means later and only unlocks, while the negative button
			// opens the update and reports login as not possible.
			builder.setPositiveButton(ResourceUtil.getString("hsp.lnc.status.alert.later"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					lock.unlock();
					dialog.dismiss();
				}
			});

			builder.setNegativeButton(ResourceUtil.getString("hsp.lnc.status.alert.update.now"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mLoginable = false;
					lock.unlock();
					Uri uri = Uri.parse(LncInfoManager.getDownloadUrl());
					AppUtil.launchDefaultViewer(uri);
				}
			});
		} else if (launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_IXRORIO_INSPECTION
				|| launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_GAME_INSPECTION
				|| launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_PLATFORM_INSPECTION ) {
			/**
			 * LENDINGPAGE Case
			 */
			builder.setTitle(ResourceUtil.getString("hsp.lnc.status.alert.guide.check"));

			// The choice goes into a private preferences file whose key has the same name as the
			// file. The key is removed while the dialog is built, so no value from an earlier
			// dialog remains until a button is pressed.
			final SharedPreferences pref = ResourceUtil.getContext().getSharedPreferences(LNC_STATE_INSPECTION_PREF_TAG, Context.MODE_PRIVATE);
			// 처음에는 pref 를 지운다.
			pref.edit().remove(LNC_STATE_INSPECTION_PREF_TAG).commit();

			String message = "";
			if ( stateMessage != null ) {
				message = stateMessage;
			} else {
				// For the platform inspection state the key gets ".playable" or ".not.playable"
				// appended, depending on LncInfoManager.isPlayable(); the other two inspection
				// states use the prefix alone.
				String prefix = "hsp.lnc.status.alert." + launchingState.toString();
				if ( launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_PLATFORM_INSPECTION ) {
					if ( LncInfoManager.isPlayable() ) {
						prefix += ".playable";
					} else {
						prefix += ".not.playable";
					}
				}
				message = ResourceUtil.getString(prefix);
			}
			builder.setMessage(message);
			// Detail stores the string "false" and Close stores "true" under the same key, then
			// Detail opens the maintenance page in a webview with the navigation bar hidden.
			builder.setPositiveButton(ResourceUtil.getString("hsp.common.detail"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//확인을 눌렀다
					pref.edit().putString(LNC_STATE_INSPECTION_PREF_TAG, "false").commit();
					lock.unlock();
					HSPUiUri uri = HSPUiFactory.getUiUri("webview");
					uri.setParameter("weburl", LncInfoManager.getMaintenanceInfoUrl());
					uri.setParameter("_gnbShow", "false");
					HSPUiLauncher.getInstance().launch(uri);
				}
			});
			builder.setNegativeButton(ResourceUtil.getString("hsp.common.close"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//종료를 눌렀다.
					pref.edit().putString(LNC_STATE_INSPECTION_PREF_TAG, "true").commit();
					lock.unlock();
					dialog.dismiss();
				}
			});
		} else if (launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_RESOURCE_UPDATE_FAIL) {
			/**
			 * RESOURCE_UPDATE_FAIL
			 */
			builder.setTitle(ResourceUtil.getString("hsp.common.alert.title"));
			builder.setMessage(stateMessage != null ? stateMessage : ResourceUtil.getString("hsp.lnc.status.alert." + launchingState.toString()));
			builder.setPositiveButton(ResourceUtil.getString("hsp.common.close"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					lock.unlock();
					dialog.dismiss();
				};
			});
		} else if (launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_BLOCKED_DEVICE
				|| launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_NOT_USABLE_DEVICE
				|| launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_INTERNAL_ERROR) {
			/**
			 * BLOCKED_DEVICE, NOT_USABLE_DEVICE, INTERNAL_ERROR Case
			 */
			builder.setTitle(ResourceUtil.getString("hsp.common.alert.title"));
			builder.setMessage(stateMessage != null ? stateMessage : ResourceUtil.getString("hsp.lnc.status.alert." + launchingState.toString()));
			builder.setPositiveButton(ResourceUtil.getString("hsp.common.alert.positive.button"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					lock.unlock();
					dialog.dismiss();
				}
			});

		} else if (launchingState == HSPLaunchingState.HSP_LAUNCHINGSTATE_SERVICE_CLOSED) {
			builder.setTitle(ResourceUtil.getString("hsp.common.alert.title"));
			builder.setMessage(stateMessage != null ? stateMessage : ResourceUtil.getString("hsp.lnc.status.alert." + launchingState.toString()));
			// Pressing the button releases the lock and then ends the app through
			// AppUtil.terminateApp.
			builder.setPositiveButton(ResourceUtil.getString("hsp.common.alert.positive.button"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					lock.unlock();
					AppUtil.terminateApp();
				}
			});
		} else {
			// unknown case
			Log.e(TAG, "Unknown Launching State: " + launchingState);

			builder.setTitle(ResourceUtil.getString("hsp.common.alert.title"));
			// Because + binds tighter than ?:, " : " and the state text are appended only to the
			// fallback resource, never to a server message.
			builder.setMessage(stateMessage != null ? stateMessage : ResourceUtil.getString("hsp.lnc.status.alert.99") + " : " + launchingState.toString());
			builder.setPositiveButton(ResourceUtil.getString("hsp.common.alert.positive.button"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					lock.unlock();
					dialog.dismiss();
				}
			});
		}
		// Non-cancelable, so back presses cannot close the dialog without a button listener
		// running unlock().
		builder.setCancelable(false);
		return builder;
	}
}
