/*
 * First step of loading a comment: on success it loads the detailed profile of the first returned
 * profile. DetailedProfileCallback then sets _comment from it; on failure _comment becomes an
 * empty string.
 */
package com.nhncorp.caramel;

import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.HSPResult;

import java.util.List;

class CommentProfilesCallback
  implements HSPProfile.HSPLoadProfilesCB
{
  public void onProfilesLoad(List<HSPProfile> profiles, HSPResult result)
  {
    if (result.isSuccess()) {
      profiles.get(0).loadDetailedProfile(new DetailedProfileCallback());
    } else {
      CaramelActivity._comment = "";
    }
  }
}
