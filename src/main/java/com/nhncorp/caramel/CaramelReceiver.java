/*
 * Forwards each received broadcast intent to the HSP install receiver and the MobileAppTracker
 * receiver in turn. It then writes the intent's referrer extra to a file in the app's external
 * cache directory.
 */
package com.nhncorp.caramel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrorio.hsp.referrer.InstallReceiver;
import com.mobileapptracker.Tracker;

import java.io.FileWriter;
import java.io.IOException;

public class CaramelReceiver
  extends BroadcastReceiver
{
  public void onReceive(Context context, Intent intent)
  {
    InstallReceiver hspReceiver = new InstallReceiver();
    hspReceiver.onReceive(context, intent);
    Tracker matTracker = new Tracker();
    matTracker.onReceive(context, intent);
    String path = context.getExternalCacheDir() + "/" + "__temporary_referrer.data";
    try
    {
      // FileWriter without append truncates, so the file holds only the latest referrer. An
      // IOException is swallowed and leaves nothing behind.
      FileWriter out = new FileWriter(path);
      out.write(intent.getExtras().getString("referrer"));
      out.close();
    }
    catch (IOException e) {}
  }
}
