/*
 * Builds CaramelActivity._records from the score query, with one entry per user in _users order.
 * Each entry is the matching score from scores, else myScore when it belongs to that user, else
 * null. On failure _records becomes an empty list, which is distinct from a list of nulls.
 */
package com.nhncorp.caramel;

import android.util.Log;

import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.HSPRanking;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPScore;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

class RankingScoresCallback
  implements HSPRanking.HSPQueryScoresByScopeCB
{
  public void onScoresReceive(HSPScore myScore, List<HSPScore> scores, HSPResult result)
  {
    if (!HSPConfiguration.getInstance(UnityPlayer.currentActivity).getDebugLevel().equals("NONE")) {
      Log.i("Caramel", "HSPQueryScroesByScopeCB.onScoreReceive,score=" + myScore + ",scores=" + scores);
    }
    if (result.isSuccess())
    {
      // one entry per user in _users order; null when the user has no score
      ArrayList<HSPScore> records = new ArrayList<HSPScore>();
      // For example, with _users [5, 7, 9], scores holding member 7 and myScore for member 9,
      // records becomes [null, score of 7, myScore]. The search is linear for each user.
      for (int i = 0; i < CaramelActivity._users.size(); i++)
      {
        int j;
        for (j = 0; j < scores.size(); j++) {
          if (CaramelActivity._users.get(i).longValue() == scores.get(j).getMemberNo())
          {
            records.add(scores.get(j));
            break;
          }
        }
        // j reaches scores.size() only when the inner loop ended without a break, meaning no score
        // in the list matched this user.
        if (j >= scores.size()) {
          if (CaramelActivity._users.get(i).longValue() == myScore.getMemberNo()) {
            records.add(myScore);
          } else {
            records.add(null);
          }
        }
      }
      CaramelActivity._records = records;
    }
    else
    {
      CaramelActivity._records = new ArrayList();
    }
  }
}
