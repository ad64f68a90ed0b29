/*
 * Runnable that builds the GREE invite dialog by reflection through CaramelActivity's helpers. It
 * passes the shared invite message and any preselected friends, then shows the dialog with
 * CaramelInviteResultHandler receiving the outcome.
 */
package com.nhncorp.caramel;

import com.unity3d.player.UnityPlayer;

import java.util.TreeMap;

class CaramelInviteDialogTask
implements Runnable
{
  public void run()
  {
    // the GREE invite dialog is created and driven through reflection
    Object inviteDialog = CaramelActivity.newObject("net.gree.asdk.api.ui.InviteDialog", new Object[] { UnityPlayer.currentActivity });
    // If newObject returns null, nothing is shown and the result handler never runs.
    if (inviteDialog != null)
    {
      TreeMap<String, Object> params = new TreeMap<String, Object>();
      params.put("body", CaramelActivity._inviteMessage);
      // to_user_id is added only when there are preselected friends; otherwise only the body is
      // sent.
      if (CaramelActivity._inviteFriends.size() > 0) {
        params.put("to_user_id", CaramelActivity._inviteFriends.toArray());
      }
      CaramelActivity.callMethod(inviteDialog, "setParams", new Object[] { params });
      CaramelActivity.callMethod(inviteDialog, "setHandler", new Object[] { new CaramelInviteResultHandler() });
      CaramelActivity.callMethod(inviteDialog, "show");
    }
  }
}
