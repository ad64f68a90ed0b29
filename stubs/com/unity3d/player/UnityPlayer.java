/*
 * Stand-in for the Unity engine host (not product code): the game's activity and the messages
 * the Java layer sends to the game's C# objects. Each message is printed on one line and kept.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static Activity currentActivity;
    /** every message sent, as "object method message" */
    public static final List<String> messages = new CopyOnWriteArrayList<String>();

    /**
     * Unity delivers this to a GameObject's method; here it is only recorded and printed.
     */
    public static void UnitySendMessage(String object, String method, String message) {
        String line = object + " " + method + " " + message;
        messages.add(line);
        System.out.println("UnitySendMessage " + line);
    }
}
