/*
 * Once the user's own profile loads, it reports the pending _changedNick through
 * NicknameReportCallback. If the load fails, it drops the pending nickname by setting it to null.
 */
package com.nhncorp.caramel;

import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.HSPResult;

class NicknameChangeProfileCallback
implements HSPMyProfile.HSPLoadMyProfileCB
{
  public void onMyProfileLoad(HSPMyProfile profile, HSPResult result)
  {
    if (result.isSuccess()) {
      profile.reportNickname(CaramelActivity._changedNick, new NicknameReportCallback());
    } else {
      CaramelActivity._changedNick = null;
    }
  }
}
