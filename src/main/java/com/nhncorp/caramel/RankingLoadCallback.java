/*
 * After the ranking loads, it queries scores for the members in _users over _period, starting at
 * rank 1 and asking for as many entries as there are users. A failure or a null ranking sets
 * _records to an empty list.
 */
package com.nhncorp.caramel;

import com.ixrorio.hsp.HSPRanking;
import com.ixrorio.hsp.HSPResult;

import java.util.ArrayList;

class RankingLoadCallback
  implements HSPRanking.HSPLoadRankingCB
{
  public void onRankingLoad(HSPRanking ranking, HSPResult result)
  {
    if ((result.isSuccess()) && (ranking != null)) {
      ranking.queryScoresByScopeInMembers(CaramelActivity._users, CaramelActivity._period, 1, CaramelActivity._users.size(), new RankingScoresCallback());
    } else {
      CaramelActivity._records = new ArrayList();
    }
  }
}
