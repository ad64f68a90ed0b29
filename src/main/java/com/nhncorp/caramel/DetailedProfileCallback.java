/*
 * Completes the comment load by setting CaramelActivity._comment to the profile's today-words on
 * success, or to an empty string on failure.
 */
package com.nhncorp.caramel;

import com.ixrorio.hsp.HSPDetailedProfile;
import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.HSPResult;

class DetailedProfileCallback
  implements HSPProfile.HSPLoadDetailedProfileCB
{
  public void onDetailedProfileLoad(HSPDetailedProfile profile, HSPResult result)
  {
    if (result.isSuccess()) {
      CaramelActivity._comment = profile.getTodayWords();
    } else {
      CaramelActivity._comment = "";
    }
  }
}
