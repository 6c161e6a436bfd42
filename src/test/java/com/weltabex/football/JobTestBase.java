package com.weltabex.football;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.MQTTManager;
import com.lk.stub.host.HostRun;
import com.lk.stub.server.StandInServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.Assert.fail;

/**
 * Runs the app as the host run does: the server stand-in, GameApplication from the manifest, then
 * MainActivity through its lifecycle; Unity's side is read from UnityPlayer.messages.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    @Before
    public void startStandIn() {
        StandInServer.start();
        // start comes before reset, so the server is up and then emptied of whatever the previous
        // test left.
        StandInServer.reset();
        // Cleared so that unity() can never return a message from an earlier test.
        UnityPlayer.messages.clear();
    }

    /** The SDK keeps its state in singletons; the next test's Application makes them anew. */
    @After
    public void forgetSingletons() throws Exception {
        // The check_token timer's thread and the MQTT connection would outlive the test.
        LinkingSDK.getInstance().cancelTimerTaskSSO();
        MQTTManager.getInstance().disConnect();
        // The settle lets the cancel and the disconnect finish before the fields are nulled.
        settle(300);
        List<Path> classes;
        // Walks the compiled classes under com/lk in target/classes; classes elsewhere keep their
        // statics.
        try (Stream<Path> walk = Files.walk(new File("target/classes/com/lk").toPath())) {
            classes = walk.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
        }
        for (Path p : classes) {
            String name = new File("target/classes").toPath().relativize(p).toString()
                    .replace(".class", "").replace(File.separatorChar, '.');
            // Passing false loads each class without running its static initialisers, so the sweep
            // itself creates no new singletons.
            Class<?> c = Class.forName(name, false, getClass().getClassLoader());
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                Class<?> t = f.getType();
                // Clears only non-final statics whose type is the class itself or one of its
                // supertypes (singleton instances), a com.lk type, or a Dialog. A static String or
                // int survives.
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && (t.isAssignableFrom(c)
                        || t.getName().startsWith("com.lk.") || Dialog.class.isAssignableFrom(t))) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    protected MainActivity launch() {
        HostRun.bindMqttService();
        // setup() drives the activity through create, start, resume and visible, and the settle
        // lets work posted during them run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(200);
        return activity;
    }

    /** A launch past the first-launch dialog, with init finished. */
    protected MainActivity launchInitialised() {
        MainActivity activity = launch();
        tap("tv_id_card_info_tips_confirm_gm");
        unity("OnFinishInit");
        return activity;
    }

    /** Waits up to 10 s for Unity's next message of that callbackType. */
    protected static JSONObject unity(String callbackType) {
        long end = System.currentTimeMillis() + 10000;
        int seen = 0;
        while (System.currentTimeMillis() < end) {
            List<String> messages;
            // The list is copied under its own lock because other threads may append to it while
            // it is read.
            synchronized (UnityPlayer.messages) {
                messages = List.copyOf(UnityPlayer.messages);
            }
            // seen carries over between polls, so each message is parsed once. The match is
            // removed from the shared list, so the next call finds the next message of that type.
            for (; seen < messages.size(); seen++) {
                try {
                    JSONObject msg = new JSONObject(messages.get(seen));
                    if (callbackType.equals(msg.optString("callbackType"))) {
                        UnityPlayer.messages.remove(messages.get(seen));
                        return msg;
                    }
                } catch (Exception ignored) {
                }
            }
            settle(50);
        }
        fail("Unity got no " + callbackType + "; it got " + UnityPlayer.messages);
        return null;
    }

    protected static void settle(long ms) {
        try {
            HostRun.settle(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected static View find(String idName) {
        return HostRun.find(idName);
    }

    protected static void tap(String idName) {
        find(idName).performClick();
        settle(100);
    }

    protected static void type(String idName, String text) {
        ((TextView) find(idName)).setText(text);
    }

    protected static String topTexts() {
        return HostRun.texts(HostRun.topWindow());
    }
}
