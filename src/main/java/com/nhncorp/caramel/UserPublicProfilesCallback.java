/*
 * Logs the loaded profile list whatever the result and changes no shared state.
 */
package com.nhncorp.caramel;

import android.util.Log;

import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.HSPResult;

import java.util.List;

class UserPublicProfilesCallback
implements HSPProfile.HSPLoadProfilesCB
{
  UserPublicProfilesCallback() {}
  
  public void onProfilesLoad(List<HSPProfile> profiles, HSPResult result)
  {
    Log.i("Caramel", "userPublicChanged," + profiles);
  }
}
