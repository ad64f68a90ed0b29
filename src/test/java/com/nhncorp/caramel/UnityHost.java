/*
 * Drives CaramelActivity under Robolectric from a text script. run reads the lines, and call
 * tokenizes each one. A line starting with "!" goes to host; any other line is a reflective call
 * to a static CaramelActivity method, with its arguments converted from text. settle then pumps
 * the main looper until things go quiet. Activities the game starts in its own package are built
 * and pushed onto shown, so host actions reach the topmost screen, and they are popped once they
 * finish. start must run first because it creates game, which top, host and settle all use; growth
 * of UnityPlayer.messages counts as activity while settling.
 */
package com.nhncorp.caramel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import standin.StandInServer;

/**
 * The start: hosts CaramelActivity as Unity does and runs a script of calls to its static methods
 * (mvn -B test -Dtest=UnityHost -Dunity.script=examples/login.txt). Each line is "method arg..."
 * (arrays as a,b,c; quotes around text with spaces; null), or a host action starting with "!":
 * sleep ms, click view-id, back, link url (the open page goes to it, as hsp://profileChanged?nickname=x),
 * close, pick image-file (the photo a gallery pick returns), dialog positive|negative|neutral|cancel,
 * resume [notificationId], result requestCode resultCode, referrer text, inspection code|none,
 * reserve product price currency (a purchase reservation, as the game's server makes it; later
 * lines may use it as $reserved).
 * It prints every UnitySendMessage and each return value.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    /**
     * Each match is either a double-quoted run (group 1, without its quotes, which may hold spaces
     * or be empty) or a run of non-space characters (group 2); for example, x "a b" c gives x, a b
     * and c. There is no escape for a quote inside a quoted run.
     */
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    private ActivityController<CaramelActivity> game;
    /**
     * Activities the game started, newest on top; top() falls back to game when this is empty.
     */
    private final Deque<ActivityController<? extends Activity>> shown = new ArrayDeque<>();
    /**
     * Stays empty until a !reserve succeeds, so $reserved used before that is replaced with empty
     * text.
     */
    private String reserved = "";
    /** The intents the game started, in order. */
    public final List<Intent> started = new ArrayList<>();

    @Test
    public void run() throws Exception {
        start();
        // The path is resolved against the working directory; blank lines and lines starting with
        // # are skipped.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("unity.script", "examples/login.txt")),
                StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                System.out.println("> " + line.trim());
                Object result = call(line.trim());
                // Void methods and all host actions except !reserve return null, so nothing is
                // printed for them.
                if (result != null) {
                    System.out.println("= " + show(result));
                }
            }
        }
    }

    /** Starts the stand-in server and the game's activity. */
    public void start() throws Exception {
        StandInServer.start();
        UnityPlayer.messages.clear();
        game = Robolectric.buildActivity(CaramelActivity.class).setup();
        java.io.File files = game.get().getFilesDir();
        // Registers the files directory with ShadowStatFs so that StatFs queries on it report the
        // host file system's total, free and usable space, counted in 4096-byte blocks.
        ShadowStatFs.registerStats(files, (int) (files.getTotalSpace() / 4096), (int) (files.getFreeSpace() / 4096),
                (int) (files.getUsableSpace() / 4096));
        settle();
    }

    private static String show(Object o) {
        if (o instanceof int[]) {
            return Arrays.toString((int[]) o);
        }
        if (o instanceof long[]) {
            return Arrays.toString((long[]) o);
        }
        return String.valueOf(o);
    }

    /** Runs one script line and waits for what it starts to settle; the method's return value. */
    public Object call(String line) throws Exception {
        List<String> tokens = new ArrayList<>();
        // $reserved is substituted as plain text before tokenizing, so it can appear anywhere in a
        // line, including inside quotes.
        Matcher m = TOKEN.matcher(line.replace("$reserved", reserved));
        while (m.find()) {
            tokens.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        // call expects a non-blank line, which run guarantees; an empty token list would make
        // get(0) throw.
        Object result = tokens.get(0).startsWith("!") ? host(tokens) : invoke(tokens.get(0), tokens.subList(1, tokens.size()));
        settle();
        return result;
    }

    private static Object invoke(String name, List<String> args) throws Exception {
        // The first public static method matching the name and argument count is used. Overloads
        // with the same count are not told apart by type, and getMethods returns them in no fixed
        // order.
        for (Method method : CaramelActivity.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.size()
                    && java.lang.reflect.Modifier.isStatic(method.getModifiers())) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(types[i], args.get(i));
                }
                return method.invoke(null, values);
            }
        }
        throw new IllegalArgumentException("no method " + name + " with " + args.size() + " arguments");
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object convert(Class<?> type, String arg) {
        // The literal text null gives null for any parameter type, so a primitive parameter then
        // makes Method.invoke throw.
        if ("null".equals(arg)) {
            return null;
        }
        if (type.isEnum()) {
            return Enum.valueOf((Class) type, arg);
        }
        // The -1 limit keeps trailing empty items, so "a,,b," gives four items, while an empty arg
        // gives a zero-length array rather than one empty string.
        String[] items = arg.isEmpty() ? new String[0] : arg.split(",", -1);
        if (type == int.class) {
            // decode also accepts hex and octal, so 0x1F gives 31 and 010 gives 8.
            return Integer.decode(arg);
        } else if (type == long.class) {
            return Long.decode(arg);
        } else if (type == double.class) {
            return Double.parseDouble(arg);
        } else if (type == boolean.class) {
            // Any text other than true, in any letter case, gives false.
            return Boolean.parseBoolean(arg);
        } else if (type == String[].class) {
            return items;
        } else if (type == long[].class) {
            long[] out = new long[items.length];
            for (int i = 0; i < items.length; i++) {
                // Items are trimmed, so a quoted "1, 0x10" gives [1, 16].
                out[i] = Long.decode(items[i].trim());
            }
            return out;
        }
        // String parameters, and any type not handled above, receive the raw text.
        return arg;
    }

    private ActivityController<? extends Activity> top() {
        return shown.isEmpty() ? game : shown.peek();
    }

    /** The game's overlay web view (id 1), else the screen's own. */
    private static WebView web(Activity a) {
        if (a.findViewById(1) instanceof WebView) {
            return a.findViewById(1);
        }
        return (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    private Object host(List<String> t) throws Exception {
        Activity top = top().get();
        switch (t.get(0)) {
            case "!sleep":
                Thread.sleep(Long.parseLong(t.get(1)));
                return null;
            case "!click":
                // The id is looked up by resource name in the top activity's package; the click
                // reaches whatever listener that view has.
                top.findViewById(top.getResources().getIdentifier(t.get(1), "id", top.getPackageName())).performClick();
                return null;
            case "!back":
                top.onBackPressed();
                return null;
            case "!link":
                // The URL goes straight to the web view client's shouldOverrideUrlLoading, as if
                // the page had navigated there; its return value is ignored and nothing is loaded.
                shadowOf(web(top)).getWebViewClient().shouldOverrideUrlLoading(web(top), t.get(1));
                return null;
            case "!close":
                shadowOf(web(top)).getWebViewClient().shouldOverrideUrlLoading(web(top), "hsp://closeView");
                return null;
            case "!pick":
                shadowOf(top).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), Activity.RESULT_OK,
                        new Intent().setData(android.net.Uri.fromFile(new java.io.File(t.get(1)))));
                return null;
            case "!dialog":
                // This acts on the most recently shown dialog. cancel is handled first; positive
                // and negative pick those buttons, and any other word picks the neutral one, which
                // requires an AlertDialog.
                Dialog d = ShadowDialog.getLatestDialog();
                if ("cancel".equals(t.get(1))) {
                    d.cancel();
                    return null;
                }
                ((AlertDialog) d).getButton("positive".equals(t.get(1)) ? AlertDialog.BUTTON_POSITIVE
                        : "negative".equals(t.get(1)) ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL).performClick();
                return null;
            case "!resume":
                // The notificationId extra is set between pause and resume, so the game's onResume
                // sees it through getIntent.
                game.pause();
                if (t.size() > 1) {
                    game.get().setIntent(new Intent().putExtra("notificationId", Integer.parseInt(t.get(1))));
                }
                game.resume();
                return null;
            case "!result":
                // onActivityResult is protected in Activity, hence the reflection; virtual
                // dispatch still reaches the game's override. It is passed an empty intent as
                // data.
                Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                result.setAccessible(true);
                result.invoke(game.get(), Integer.parseInt(t.get(1)), Integer.parseInt(t.get(2)), new Intent());
                return null;
            case "!referrer":
                // Setting the package limits the broadcast to receivers inside the game's package.
                game.get().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(game.get().getPackageName())
                        .putExtra("referrer", t.get(1)));
                return null;
            case "!inspection":
                // This edits the game entry stored under key 1001: none removes its inspection
                // property, and anything else sets it to the given code.
                com.google.gson.JsonObject g = StandInServer.start().store.hspGames.get("1001");
                if ("none".equals(t.get(1))) {
                    g.remove("inspection");
                } else {
                    g.addProperty("inspection", t.get(1));
                }
                return null;
            case "!reserve":
                // This POSTs a form to the StandInServer purchase endpoint and keeps the
                // reservationOrderId from its JSON reply for later $reserved substitutions.
                java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(StandInServer.HTTP + "/BGW/purchase").openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.getOutputStream().write(("productId=" + t.get(1) + "&price=" + t.get(2) + "&currency=" + t.get(3)).getBytes(StandardCharsets.UTF_8));
                reserved = com.google.gson.JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                        .getAsJsonObject().get("reservationOrderId").getAsString();
                return reserved;
            default:
                throw new IllegalArgumentException("no host action " + t.get(0));
        }
    }

    /**
     * Runs the main looper, starting the activities the game asks for and ending those that
     * finish, until nothing new has happened for a while (at most 20 seconds).
     */
    public void settle() throws InterruptedException {
        // Up to 1000 rounds of about 20 ms each bound the wait at roughly 20 seconds; 40 quiet
        // rounds in a row, about 0.8 seconds, end it sooner.
        int quiet = 0;
        int seen = UnityPlayer.messages.size();
        for (int i = 0; i < 1000 && quiet < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = startAndEnd();
            Thread.sleep(20);
            int now = UnityPlayer.messages.size();
            // A round is quiet only if no activity started or ended, no message arrived and the
            // looper is idle; any activity resets the count to zero.
            quiet = busy || now != seen || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
            seen = now;
        }
    }

    private boolean startAndEnd() {
        boolean busy = false;
        // Only finishing activities at the top are popped; one that is covered by a live activity
        // stays until it reaches the top.
        while (!shown.isEmpty() && shown.peek().get().isFinishing()) {
            shown.pop().pause().stop().destroy();
            busy = true;
        }
        // At most one started intent is taken per round; any others are picked up in later rounds
        // because busy resets the quiet count. The game is checked too, since it can start
        // activities while another screen is on top.
        Intent next = shadowOf(top().get()).getNextStartedActivity();
        if (next == null && top() != game) {
            next = shadowOf(game.get()).getNextStartedActivity();
        }
        if (next != null) {
            busy = true;
            System.out.println("started " + next);
            started.add(next);
            // Only intents aimed at a class in the game's own package are built; others, such as
            // views of outside apps, are only recorded in started.
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(game.get().getPackageName())) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                    // setup runs create, start and resume, and passing next makes it the new
                    // activity's getIntent.
                    shown.push(Robolectric.buildActivity(type, next).setup());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return busy;
    }
}
