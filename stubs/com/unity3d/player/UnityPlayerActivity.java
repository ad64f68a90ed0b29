/*
 * Stand-in for the Unity engine host (not product code): the activity the game runs in. It makes
 * itself UnityPlayer.currentActivity; the engine's rendering is not stood in for.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        UnityPlayer.currentActivity = this;
    }
}
