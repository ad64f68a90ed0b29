/*
 * Clears the pending image path when an upload completes, whether or not it succeeded.
 */
package com.nhncorp.caramel;

import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.HSPResult;

class ProfileImageUploadCallback
implements HSPMyProfile.HSPUploadProfileImageCB
{
  public void onUpload(HSPResult result)
  {
    CaramelActivity._uploadingPath = null;
  }
}
