/*
 * Runs the configured ContactsWrapper on the SDK thread pool, then hands the contact list and an
 * HSPResult back to the UI thread. This keeps the content-provider query off the caller's thread.
 */
package com.ixrorio.hsp.util.contact;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;

import java.util.List;

public final class ContactProvider {
    public interface LoadContactsCB {
        void onLoadContacts(List<Contact> contacts, HSPResult result);
    }

    private ContactProvider() {
    }

    /** Loads the contacts on a worker; the callback runs on the UI thread. */
    public static void loadAllContacts(final LoadContactsCB callback) {
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                List<Contact> contacts = null;
                HSPResult result;
                try {
                    // ContactsWrapper.setImpl and the ResourceUtil context must both be set before
                    // this runs.
                    contacts = ContactsWrapper.getImpl().loadContacts(ResourceUtil.getContext().getContentResolver());
                    result = HSPResult.getSuccessResult("ETC");
                } catch (SecurityException e) {
                    result = HSPResult.getResult("ETC", HSPResult.INVALID_USING_API, e.getMessage());
                }
                // Copied into final locals so that the UI-thread runnable can capture them.
                final List<Contact> found = contacts;
                final HSPResult r = result;
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoadContacts(found, r);
                    }
                });
            }
        });
    }
}
