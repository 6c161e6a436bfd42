// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer: UnitySendMessage prints each message
// on its own stdout line and keeps it in messages for the host run and the tests.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    public static final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    public static void UnitySendMessage(String gameObject, String method, String msg) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + msg);
        messages.add(msg);
    }
}
