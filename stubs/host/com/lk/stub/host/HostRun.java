/*
 * Host run: a stand-in for the Unity player host. It starts the server stand-in (with its MQTT
 * broker), launches the app under Robolectric (the Application from the manifest, then
 * MainActivity through its lifecycle) and plays Unity and the player from a script file, one
 * action a line:
 *   <MainActivity method> [args]   e.g. linkingLogin, linkingAdShow 0, linkingPay {"productId":..}
 *                                  (the last argument takes the rest of the line)
 *   tap <id name> [times]          clicks the view with that id in the top window (quickly, n times)
 *   type <id name> <text>          sets the text of that view ({sms:PHONE}: the code last sent to PHONE),
 *                                  or the value of a NumberPicker
 *   item <list id name> <position> clicks that row of a list or grid in the top window
 *   back                           presses the back key on the top window
 *   config <a.b> <json>            sets a value of the stand-in's config JSON (read at init)
 *   wait <ms>                      lets the app and the network run for that long
 *   png <file>                     saves the top window as a PNG
 *   server <hook> [args]           calls a StandInServer hook with string arguments ("null" is null),
 *                                  e.g. server setConfig updateGame.apkVer 99, server breakConfig null
 *   sdk <LinkingSDK method> [args] a LinkingSDK call the game or outside code makes, e.g. sdk setWxLoginCode c1,
 *                                  sdk logLevel s1 r1 Hero 12 (a Context argument is the activity; int[] and
 *                                  String[] arguments are comma-separated); sdk showBanner puts the banner in a
 *                                  layout at the foot of the game view; sdk init <VideoType> sets the callback first
 *   background / foreground        the game leaves the screen (pause, stop) / comes back (restart, start, resume)
 *   rotate land|port               changes the screen orientation (a configuration change)
 *   wifi <state>                   sends the Wi-Fi state broadcast (WifiManager.WIFI_STATE_*)
 *   # ...                          a comment
 * It prints each message that reaches UnityPlayer.UnitySendMessage (the Unity stand-in prints
 * them), each toast, the texts of each window as it opens, MainActivity's log lines and all
 * error log lines, and each activity the app starts.
 */
package com.lk.stub.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.lk.common.enumtype.VideoType;
import com.lk.sdk.LinkingSDK;
import com.lk.stub.server.StandInServer;
import com.weltabex.football.MainActivity;

import org.eclipse.paho.android.service.MqttService;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class HostRun {

    public static void main(String[] args) {
        System.setProperty("host.script", args[0]);
        Result result = new JUnitCore().run(Play.class);
        for (Failure f : result.getFailures()) {
            System.out.println("HOST FAILED: " + f.getMessage());
            f.getException().printStackTrace(System.out);
        }
        StandInServer.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Play {
        @Test
        public void play() throws Exception {
            StandInServer.start();
            bindMqttService();
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            settle(300);
            for (String raw : Files.readAllLines(Paths.get(System.getProperty("host.script")), StandardCharsets.UTF_8)) {
                String line = raw.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                String[] w = line.split("\\s+", 3);
                switch (w[0]) {
                    case "tap":
                        for (int i = w.length > 2 ? Integer.parseInt(w[2]) : 1; i > 0; i--) {
                            find(w[1]).performClick();
                        }
                        break;
                    case "background":
                        controller.pause().stop();
                        break;
                    case "foreground":
                        controller.restart().start().resume();
                        break;
                    case "rotate":
                        RuntimeEnvironment.setQualifiers("+" + w[1]);
                        controller.configurationChange();
                        break;
                    case "wifi":
                        activity.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                                .putExtra(WifiManager.EXTRA_WIFI_STATE, Integer.parseInt(w[1])));
                        break;
                    case "type":
                        // {sms:PHONE} stands for the last SMS code the stand-in sent to PHONE.
                        String text = w.length > 2 ? w[2] : "";
                        java.util.regex.Matcher sms = java.util.regex.Pattern.compile("\\{sms:(\\d+)}").matcher(text);
                        View field = find(w[1]);
                        if (field instanceof NumberPicker) {
                            ((NumberPicker) field).setValue(Integer.parseInt(text));
                        } else {
                            ((TextView) field).setText(sms.find() ? sms.replaceAll(StandInServer.smsCode(sms.group(1))) : text);
                        }
                        break;
                    case "item":
                        clickItem((AdapterView<?>) find(w[1]), Integer.parseInt(w[2]));
                        break;
                    case "back":
                        View top = topWindow();
                        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                        break;
                    case "config":
                        StandInServer.setConfig(w[1], new com.google.gson.Gson().fromJson(w[2], Object.class));
                        break;
                    case "wait":
                        settle(Long.parseLong(w[1]));
                        break;
                    case "png":
                        savePng(topWindow(), w[1]);
                        break;
                    case "server":
                        if (w[1].matches("setSubscribed|setOrderPaid")) {
                            throw new IllegalArgumentException("server " + w[1] + " is for tests only; the host run refuses it");
                        }
                        call(StandInServer.class, null, activity, line.substring(line.indexOf(' ') + 1));
                        break;
                    case "sdk":
                        sdk(activity, w);
                        break;
                    default:
                        call(MainActivity.class, activity, activity, line);
                }
                settle(200);
                List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
                for (; logsSeen < logs.size(); logsSeen++) {
                    ShadowLog.LogItem l = logs.get(logsSeen);
                    if (l.tag.equals(MainActivity.TAG) || l.type == android.util.Log.ERROR) {
                        System.out.println("LOG " + l.tag + ": " + l.msg);
                    }
                }
            }
        }
    }

    /** Lets MqttAndroidClient bind paho's MqttService (Robolectric binds only a service it is handed). */
    public static void bindMqttService() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        MqttService service = Robolectric.buildService(MqttService.class).create().get();
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, MqttService.class), service.onBind(new android.content.Intent()));
    }

    private static final List<View> seenWindows = new ArrayList<>();
    private static int toastsSeen;
    private static int logsSeen;

    /** Runs the main looper and lets the network threads work for about ms milliseconds. */
    public static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(50));
            report();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        ShadowLooper.shadowMainLooper().idle();
        report();
    }

    /** The project activity the app started last (e.g. FeedBackActivity), while it runs; it lies over MainActivity. */
    private static ActivityController<? extends Activity> child;
    private static Intent lastStarted;

    /** Starts a project activity the app asked for, and ends the one that finished. */
    private static void startedActivities() {
        if (child != null && (child.get().getApplication() != RuntimeEnvironment.getApplication() || child.get().isFinishing())) {
            if (child.get().isFinishing()) {
                child.pause().stop().destroy();
            }
            child = null;
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (next == null || next == lastStarted || next.getComponent() == null) {
            return;
        }
        lastStarted = next;
        System.out.println("STARTED " + next.getComponent().getClassName());
        if (child == null && next.getComponent().getClassName().startsWith("com.lk.")) {
            try {
                child = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void report() {
        startedActivities();
        if (ShadowToast.shownToastCount() < toastsSeen) {
            toastsSeen = 0;
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            Toast t = ShadowToast.getLatestToast();
            String text = ShadowToast.getTextOfLatestToast();
            if ((text == null || text.isEmpty()) && t.getView() != null) {
                // A custom toast view is never attached here, so its text is read directly.
                View m = t.getView().findViewById(com.linking.android.sdk.R.id.message);
                text = m instanceof TextView ? String.valueOf(((TextView) m).getText()) : texts(t.getView());
            }
            System.out.println("TOAST " + text);
        }
        for (View v : windows()) {
            if (!seenWindows.contains(v) && v.isShown()) {
                seenWindows.add(v);
                System.out.println("WINDOW " + texts(v));
            }
        }
        seenWindows.retainAll(windows());
    }

    public static List<View> windows() {
        Object global = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(HostRun.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        return new ArrayList<>(ReflectionHelpers.<List<View>>getField(global, "mViews"));
    }

    public static View topWindow() {
        if (child != null) {
            return child.get().getWindow().getDecorView();
        }
        View top = null;
        // The activity's own window is added after the dialogs it opens in onCreate, yet lies under them.
        View base = null;
        for (View v : windows()) {
            if (v.isShown()) {
                if (((WindowManager.LayoutParams) v.getLayoutParams()).type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                    top = v;
                } else {
                    base = v;
                }
            }
        }
        if (top == null && base == null) {
            throw new IllegalStateException("no window shown");
        }
        return top != null ? top : base;
    }

    public static View find(String idName) {
        View top = topWindow();
        int id = top.getResources().getIdentifier(idName, "id", top.getContext().getPackageName());
        View v = id == 0 ? null : top.findViewById(id);
        if (v == null) {
            throw new IllegalStateException("no view '" + idName + "' in the top window: " + texts(top));
        }
        return v;
    }

    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString().trim();
    }

    private static void collect(View v, StringBuilder sb) {
        // Visibility, not isShown(): a toast's view is never attached here, yet its text counts.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
                sb.append(" [").append(name.isEmpty() ? "" : name + ": ").append(t).append(']');
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    private static void savePng(View v, String file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG " + file);
    }

    /** Clicks a row of a list or grid as a tap on it does. */
    public static void clickItem(AdapterView<?> list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private static FrameLayout bannerLayout;

    private static void sdk(Activity activity, String[] w) throws Exception {
        if (w[1].equals("showBanner")) {
            if (bannerLayout == null) {
                bannerLayout = new FrameLayout(activity);
                activity.addContentView(bannerLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            }
            LinkingSDK.getInstance().showBanner(bannerLayout);
        } else if (w[1].equals("init")) {
            Method setCallback = MainActivity.class.getDeclaredMethod("setCallback");
            setCallback.setAccessible(true);
            setCallback.invoke(activity);
            LinkingSDK.getInstance().init(activity, VideoType.valueOf(w[2]));
        } else {
            call(LinkingSDK.class, LinkingSDK.getInstance(), activity, w[1] + (w.length > 2 ? " " + w[2] : ""));
        }
    }

    /**
     * Calls a method of type on target (null: a static one) by name, the overload with the most
     * arguments the line fills first; the last argument takes the rest of the line, a Context
     * argument is the activity, "null" is null.
     */
    private static void call(Class<?> type, Object target, Activity activity, String line) throws Exception {
        String name = line.split("\\s+", 2)[0];
        String rest = line.length() > name.length() ? line.substring(name.length()).trim() : "";
        Method[] methods = type.getMethods();
        Arrays.sort(methods, Comparator.comparingInt(m -> -m.getParameterCount()));
        for (Method m : methods) {
            if (!m.getName().equals(name)) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            int n = (int) Arrays.stream(types).filter(t -> !Context.class.isAssignableFrom(t)).count();
            String[] parts = n == 0 ? new String[0] : rest.split("\\s+", n);
            if (parts.length != n || (n > 0 && rest.isEmpty())) {
                continue;
            }
            Object[] values = new Object[types.length];
            try {
                for (int i = 0, p = 0; i < types.length; i++) {
                    values[i] = Context.class.isAssignableFrom(types[i]) ? activity : value(types[i], parts[p++]);
                }
            } catch (NumberFormatException e) {
                continue;
            }
            Object answer = m.invoke(target, values);
            if (m.getReturnType() != void.class) {
                System.out.println("RETURNED " + answer);
            }
            return;
        }
        throw new IllegalArgumentException("no " + type.getSimpleName() + " method for: " + line);
    }

    private static Object value(Class<?> type, String s) {
        if (type == int.class || type == long.class) {
            return type == int.class ? (Object) Integer.valueOf(s) : Long.valueOf(s);
        }
        if (type == boolean.class) {
            if (!s.matches("true|false")) {
                throw new NumberFormatException(s);
            }
            return Boolean.valueOf(s);
        }
        if (type == int[].class) {
            return Arrays.stream(s.split(",")).mapToInt(Integer::parseInt).toArray();
        }
        return type == String[].class ? s.split(",") : "null".equals(s) ? null : s;
    }
}
