/*
 * Shows a long toast along the bottom edge that greets the member by nickname next to a brand
 * logo, and shows nothing when the activity or the nickname is null. The nickname is read on the
 * calling thread, and the toast is built and shown on the activity's UI thread. The logo and its
 * size are picked from the RodaOasis setting, then LncInfoManager's brand flags and
 * HSPServiceDomain.
 */
package com.ixrorio.hsp.auth.login;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.BitmapUtil;

class BridgeToast {
	
	private BridgeToast() {
		// prevents instantiation
	}
	
	static void showToast(Activity activity) {
		if (activity != null) {
			// Read before posting, so a null nickname skips the UI-thread work entirely.
			String nickname = HSPSilosService.getMemberNickname();
			if (nickname != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast toast = new Toast(activity);
						View toastView = ResourceUtil.getLayout("hsp_auth_bridge_toast");
						// Both views are looked up by tag in the inflated hsp_auth_bridge_toast
						// layout; findViewWithTag returns null when a tag is missing.
						ImageView appLogo = (ImageView) toastView.findViewWithTag("toast.image.view");
						// The logo size is set by editing this LayoutParams in place, with dip
						// values converted by BitmapUtil.dipToPx.
						ViewGroup.LayoutParams appLogoParam = appLogo.getLayoutParams();
						TextView desc = (TextView) toastView.findViewWithTag("hsp.auth.bridge.toast.description");
						// With RodaOasis in use, the toast-game branch is skipped and only the
						// ixrorio or the generic logo can appear.
						if (!HSPConfiguration.getInstance(ResourceUtil.getContext()).isUseRodaOasis()) {
							// Toast-game and US-brand logos are 67 by 21 dip, and only this branch
							// can leave the nickname out of the text, when isShowNickNm is false.
							if (LncInfoManager.isToastGame() || LncInfoManager.isToastUsBrand()) {
								appLogoParam.width = BitmapUtil.dipToPx(67);
								appLogoParam.height = BitmapUtil.dipToPx(21);
								appLogo.setImageDrawable(ResourceUtil.getDrawable("hsp_auth_bridge_toastgame_logo"));
								
								if (HSPConfiguration.getInstance(ResourceUtil.getContext()).isShowNickNm()) {
									desc.setText(ResourceUtil.getString("hsp.auth.bridge.description.main", nickname));
								} else {
									desc.setText(ResourceUtil.getString("hsp.auth.bridge.description.main.fortoast"));
								}
								
							} else if (LncInfoManager.isIxrorioBrand() || HSPServiceDomain.isIxrorio()){
								// The Ixrorio brand or domain gets a 28 by 32 dip logo; anything
								// else falls to a 30 by 30 generic logo.
								appLogoParam.width = BitmapUtil.dipToPx(28);
								appLogoParam.height = BitmapUtil.dipToPx(32);
								appLogo.setImageDrawable(ResourceUtil.getDrawable("hsp_auth_bridge_ixrorio_logo"));
								desc.setText(ResourceUtil.getString("hsp.auth.bridge.description.main", nickname));
							} else {
								appLogoParam.width = BitmapUtil.dipToPx(30);
								appLogoParam.height = BitmapUtil.dipToPx(30);
								appLogo.setImageDrawable(ResourceUtil.getDrawable("hsp_auth_bridge_othergame_logo"));
								desc.setText(ResourceUtil.getString("hsp.auth.bridge.description.main", nickname));
							}
						} else {
							if (LncInfoManager.isIxrorioBrand() || HSPServiceDomain.isIxrorio()){
								appLogoParam.width = BitmapUtil.dipToPx(28);
								appLogoParam.height = BitmapUtil.dipToPx(32);
								appLogo.setImageDrawable(ResourceUtil.getDrawable("hsp_auth_bridge_ixrorio_logo"));
								desc.setText(ResourceUtil.getString("hsp.auth.bridge.description.main", nickname));
							} else {
								appLogoParam.width = BitmapUtil.dipToPx(30);
								appLogoParam.height = BitmapUtil.dipToPx(30);
								appLogo.setImageDrawable(ResourceUtil.getDrawable("hsp_auth_bridge_othergame_logo"));
								desc.setText(ResourceUtil.getString("hsp.auth.bridge.description.main", nickname));
							}
						}
						// FILL_HORIZONTAL with BOTTOM stretches the toast across the screen width
						// at the bottom edge, with zero offsets.
						toast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.BOTTOM, 0, 0);
						toast.setView(toastView);
						toast.setDuration(Toast.LENGTH_LONG);
						toast.show();
					}
				});
			}
		}
	}
}
