/*
 * Handles the invite dialog's result message with what equal to 2 and ignores every other message.
 * It replaces CaramelActivity._inviteFriends with the recipient ids from the result, or clears it
 * when the result, its data object or the id array is missing. Each branch then sends FinishNomad
 * to the Unity object "Caramel Controller".
 */
package com.nhncorp.caramel;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixrorio.hsp.HSPCore;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class CaramelInviteResultHandler
extends Handler
{
  public void handleMessage(Message message)
  {
    if (message.what == 2)
    {
      JSONObject result = (JSONObject)message.obj;
      // The result is logged only when the HSP debug level is anything other than NONE.
      if (!HSPCore.getInstance().getConfiguration().getDebugLevel().equals("NONE")) {
        Log.i("Caramel", "InviteDialog.handleMessage,result=" + result);
      }
      if (result == null)
      {
        CaramelActivity._inviteFriends.clear();
        UnityPlayer.UnitySendMessage("Caramel Controller", "FinishNomad", "");
      }
      else
      {
        JSONObject resultData = result.optJSONObject("data");
        if (resultData == null)
        {
          CaramelActivity._inviteFriends.clear();
          UnityPlayer.UnitySendMessage("Caramel Controller", "FinishNomad", "");
        }
        else
        {
          JSONArray invited = resultData.optJSONArray("recipient_user_ids");
          if (invited != null)
          {
            // For example, recipient_user_ids ["12","34"] gives a two-element list. The list is
            // assigned as a new object, so anyone holding the previous list keeps the old
            // contents.
            ArrayList<String> friends = new ArrayList<String>();
            for (int i = 0; i < invited.length(); i++) {
              friends.add(invited.optString(i));
            }
            CaramelActivity._inviteFriends = friends;
            UnityPlayer.UnitySendMessage("Caramel Controller", "FinishNomad", "");
          }
          else
          {
            CaramelActivity._inviteFriends.clear();
            UnityPlayer.UnitySendMessage("Caramel Controller", "FinishNomad", "");
          }
        }
      }
    }
  }
}
