package com.nhncorp.caramel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

/**
 * Invites the player's friends through the LINE app, with the game's invite text.
 */
final class LineService {
    private static final String LINE_PACKAGE = "jp.naver.line.android";

    private final Activity activity;

    private LineService(Activity activity) {
        this.activity = activity;
    }

    /** The service of the game's activity, or null without one. */
    static LineService getInstance() {
        Activity activity = UnityPlayer.currentActivity;
        return activity != null ? new LineService(activity) : null;
    }

    /**
     * Opens LINE with the invite text to send (the store page of LINE when it is not installed).
     * The receiver stays registered so that the game can be ended while LINE is in front.
     */
    void invite(TerminateApplicationReceiver receiver) {
        String text = CaramelActivity._inviteMessage != null ? CaramelActivity._inviteMessage
                : activity.getString(activity.getResources().getIdentifier("caramel_invite_text", "string",
                        activity.getPackageName()));
        Intent line = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/" + Uri.encode(text)));
        if (line.resolveActivity(activity.getPackageManager()) == null) {
            line = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + LINE_PACKAGE));
        }
        // Registered before leaving, so a terminate request sent while LINE is in front still
        // reaches this activity.
        receiver.register(activity);
        activity.startActivity(line);
    }
}
