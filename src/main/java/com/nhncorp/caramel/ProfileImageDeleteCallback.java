/*
 * Clears the pending image path when a delete completes, whether or not it succeeded.
 */
package com.nhncorp.caramel;

import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.HSPResult;

class ProfileImageDeleteCallback
  implements HSPMyProfile.HSPDeleteProfileImageCB
{
  public void onDelete(HSPResult result)
  {
    CaramelActivity._uploadingPath = null;
  }
}
