/*
 * Detail button of the punished-member alert: it opens the punishment reason page in a webview and
 * does not release the lock itself, handing it to a WebCloseListener that releases it when that
 * web UI closes.
 */
package com.ixrorio.hsp.auth.login;

import android.content.DialogInterface;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.util.MutexLock;
import com.ixrorio.hsp.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.Map;

class DetailClickListener implements DialogInterface.OnClickListener {
	final PunishedAlertRunnable owner;
	private final MutexLock lock;

	DetailClickListener(PunishedAlertRunnable owner, MutexLock lock) {
		this.owner = owner;
		this.lock = lock;
	}

	public void onClick(DialogInterface dialog, int which) {
		// LinkedHashMap keeps insertion order, so sno comes before gameNo when the map is
		// iterated.
		Map<String, String> paramMap = new LinkedHashMap<String, String>();
		paramMap.put(
				"sno",
				Long.toString(HSPCore.getInstance().getMemberNo()));
		paramMap.put("gameNo",
				Integer.toString(HSPCore.getInstance().getGameNo()));

		String url = StringUtil.makeRequestURLString(
				LncInfoManager.getPunishReasonUrl(), paramMap);

		HSPUiUri uri = HSPUiFactory
				.getUiUri("webview");
		uri.setParameter("weburl", url);
		uri.setParameter("_gnbShow", "false");

		// Registered before launch, so the listener is already in place when the webview opens.
		HSPUiLauncher.getInstance().addUiEventListener(
				new WebCloseListener(this, lock));
		dialog.dismiss();
		HSPUiLauncher.getInstance().launch(uri);
	}
}
