/*
 * Commits the pending nickname to _nick only when the report succeeds. The pending value is
 * cleared in every case.
 */
package com.nhncorp.caramel;

import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.HSPResult;

class NicknameReportCallback
implements HSPMyProfile.HSPReportNicknameCB
{
  public void onReport(HSPResult result)
  {
    if (result.isSuccess()) {
      CaramelActivity._nick = CaramelActivity._changedNick;
    }
    CaramelActivity._changedNick = null;
  }
}
