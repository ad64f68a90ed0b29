/*
 * Listens to the web UI launched by DetailClickListener and releases the lock held during the
 * punished-member alert; show, hide, interaction and rotation events do nothing.
 */
package com.ixrorio.hsp.auth.login;

import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.util.MutexLock;

class WebCloseListener implements HSPUiLauncher.HSPUiEventListener {
	final DetailClickListener owner;
	private final MutexLock lock;

	WebCloseListener(DetailClickListener owner, MutexLock lock) {
		this.owner = owner;
		this.lock = lock;
	}

	public void onShow() {
	}

	public void onHide() {
	}

	/**
	 * close 에서만 unlock 시켜준다.
	 */
	public void onClose() {
		lock.unlock();
	}

	public void onUserInteraction() {
	}

	public void onRotate(int orientation) {
	}
}
