/*
 * Once the user's own profile loads, it uploads the image at _uploadingPath, or deletes the
 * current image when the path is empty. The upload and delete callbacks, and the failure branch
 * here, each reset _uploadingPath to null, so a non-null path marks work in progress.
 */
package com.nhncorp.caramel;

import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.HSPResult;

class ProfileImageChangeCallback
  implements HSPMyProfile.HSPLoadMyProfileCB
{
  public void onMyProfileLoad(HSPMyProfile profile, HSPResult result)
  {
    if (result.isSuccess()) {
      // an empty path means the profile image should be removed
      if (CaramelActivity._uploadingPath.length() > 0) {
        profile.uploadImageFromPath(CaramelActivity._uploadingPath, new ProfileImageUploadCallback());
      } else {
        profile.deleteProfileImage(new ProfileImageDeleteCallback());
      }
    } else {
      // If the profile fails to load, nothing is uploaded or deleted and the pending path is
      // dropped.
      CaramelActivity._uploadingPath = null;
    }
  }
}
