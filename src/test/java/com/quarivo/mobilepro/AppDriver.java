package com.quarivo.mobilepro;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Drives the app under Robolectric as a user would: starts the manifest's launcher activity (through the
 * manifest's Application), types, taps, presses back and waits, following the activities the app starts.
 */
public final class AppDriver {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Activities another one covers: paused, as on Android (their screens take no broadcasts), until uncovered. */
    private final Set<ActivityController<? extends Activity>> covered = new HashSet<>();
    /** Intents the app hands to other apps (a browser, ...). */
    public final List<Intent> sentOut = new ArrayList<>();

    /** Starts the launcher activity the manifest names, as Android would, against the stand-in back-end. */
    public static AppDriver start() throws Exception {
        standIn();
        AppDriver driver = new AppDriver();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Android creates the manifest's content providers (Firebase's init provider among them) as the app starts;
        // Robolectric leaves that to the test.
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(pkg, PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
        for (ProviderInfo provider : info.providers == null ? new ProviderInfo[0] : info.providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        // Crashlytics' handler ends the process on any background-thread exception, as on a device; here the
        // exception is printed instead and the run goes on.
        Thread.setDefaultUncaughtExceptionHandler(host);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        driver.launch(launch);
        return driver;
    }

    /**
     * The app finds its back-end through the setting mobilepro.tenant.root. Unless it is given (.ci/run and
     * tools/start-app.sh give it), the stand-in server of stubs/server is started here on a free port.
     */
    static synchronized void standIn() throws Exception {
        if (System.getProperty("mobilepro.tenant.root") != null) {
            return;
        }
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File log = new File("target/standin-test.log");
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/StandInServer.java", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(log).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 100; i++) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                System.setProperty("mobilepro.tenant.root", "http://127.0.0.1:" + port);
                return;
            } catch (IOException notYet) {
                Thread.sleep(200);
            }
        }
        throw new IllegalStateException("stand-in server did not start, see " + log);
    }

    /** The stand-in serves the report portal's service over TLS with a certificate of its own, which the app is to trust. */
    public static void trustStandIn() throws Exception {
        int port = URI.create(System.getProperty("mobilepro.tenant.root")).getPort();
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(System.getProperty("java.io.tmpdir"), "standin-" + port + ".p12"))) {
            trusted.load(in, "standin".toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    /** A device has a browser, which AppAuth looks for (an app that views http and https links). */
    public static void installBrowser() {
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.signatures = new Signature[]{new Signature("00")};
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(browser);
        ResolveInfo view = new ResolveInfo();
        view.activityInfo = new ActivityInfo();
        view.activityInfo.packageName = browser.packageName;
        view.activityInfo.name = "org.example.browser.Browser";
        view.filter = new IntentFilter(Intent.ACTION_VIEW);
        view.filter.addCategory(Intent.CATEGORY_BROWSABLE);
        view.filter.addDataScheme("http");
        view.filter.addDataScheme("https");
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent().setAction(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(Uri.fromParts("http", "", null)), view);
    }

    /**
     * As the browser on the page the app opened last: signs in on it with the user's name and password (the identity
     * provider's sign-in page) or, with no name, just loads it (its sign-out page); gives where the page sends the browser.
     */
    public String browse(String username, String password) throws Exception {
        Uri page = null;
        for (Intent sent : sentOut) {
            page = Intent.ACTION_VIEW.equals(sent.getAction()) ? sent.getData() : page;
        }
        HttpURLConnection form = (HttpURLConnection) new URL(page.toString()).openConnection();
        form.setInstanceFollowRedirects(false);
        if (username != null) {
            form.setRequestMethod("POST");
            form.setDoOutput(true);
            try (OutputStream out = form.getOutputStream()) {
                out.write(("username=" + username + "&password=" + password).getBytes(StandardCharsets.UTF_8));
            }
        }
        if (form.getResponseCode() != 302) {
            throw new AssertionError(page + " answered " + form.getResponseCode());
        }
        return form.getHeaderField("Location");
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws Exception {
        // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP to an activity in the stack: as on Android, the activities
        // above it finish (their results go back as usual) and it gets the intent in onNewIntent.
        // The manifest's launchMode singleTask does the same.
        int clearTop = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        ResolveInfo declared = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        boolean singleTask = declared != null && declared.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        for (int i = stack.size() - 1; i >= 0 && ((intent.getFlags() & clearTop) == clearTop || singleTask); i--) {
            if (stack.get(i).get().getClass().getName().equals(intent.getComponent().getClassName())) {
                for (int j = stack.size() - 1; j > i; j--) {
                    stack.get(j).get().finish();
                }
                popFinished();
                stack.get(i).newIntent(intent);
                idle(0);
                return;
            }
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty() && covered.add(stack.get(stack.size() - 1))) {
            stack.get(stack.size() - 1).pause();
        }
        stack.add(Robolectric.buildActivity(type, intent).setup());
        idle(0);
    }

    /** Opens a link (a browser's or a scanned QR code's) as Android hands it on: to the activity whose filter takes it. */
    public AppDriver open(String url) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        launch(view.setClassName(view.getPackage(), target.activityInfo.name));
        return this;
    }

    /** Hands an intent (a notification's) to the app as Android does: single-top to the activity on top goes to its onNewIntent. */
    public AppDriver deliver(Intent intent) throws Exception {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && intent.getComponent().getClassName().equals(activity().getClass().getName())) {
            stack.get(stack.size() - 1).newIntent(intent);
            return idle(0);
        }
        launch(intent);
        return this;
    }

    /** Starts the app and goes through the access code and the login of the stand-in's user, up to MainActivity. */
    public static AppDriver loggedIn(String username, String password) throws Exception {
        AppDriver app = start().idle(500).type("accessCodeInput", "DEMO").tap("submitButton").until("loginButton", 10);
        app.type("username", username).type("password", password).tap("loginButton");
        for (int i = 0; i < 300 && !app.activity().getClass().getSimpleName().equals("MainActivity"); i++) {
            app.idle(100);
        }
        // the home's tiles come with the module sync, which may still be running as the home opens
        return app.idle(1000).until("Audits", 20);
    }

    /** Idles until a view with this id or text is shown, for up to the given seconds. */
    public AppDriver until(String idOrText, int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            try {
                find(idOrText);
                return this;
            } catch (AssertionError notYet) {
                idle(100);
            }
        }
        find(idOrText);
        return this;
    }

    /** The first shown text field below v whose hint starts with the given text, or is the label of this key ("lblCity15"). */
    public static EditText byHint(View v, String hint) {
        if (hint.startsWith("lbl")) {
            return byLabel(v, hint);
        }
        if (v instanceof EditText && v.isShown() && String.valueOf(((EditText) v).getHint()).startsWith(hint)) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = byHint(((ViewGroup) v).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown text field below v whose hint is this label, as its key ("lblWorkArea") or its text ("Work area"). */
    public static EditText byLabel(View v, String label) {
        if (v instanceof EditText && v.isShown() && key(String.valueOf(((EditText) v).getHint())).equals(key(label))) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = byLabel(((ViewGroup) v).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A label without its key form: "lblWorkArea21" and "Work area" give "workarea". */
    private static String key(String label) {
        return label.replaceAll("^lbl|\\d+$|[^A-Za-z0-9]", "").toLowerCase();
    }

    /** The first list below v, such as a drop-down's. */
    public static ListView listIn(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Focuses a drop-down field, which opens its pop-up list, and picks the last entry holding the text. */
    public AppDriver pick(View field, String entry) throws Exception {
        field.requestFocus();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        idle(500);
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = listIn(popup.getContentView());
        int pick = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).contains(entry)) {
                pick = i;
            }
        }
        list.performItemClick(list.getAdapter().getView(pick, null, list), pick, list.getAdapter().getItemId(pick));
        return idle(500);
    }

    public Activity activity() {
        return stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper, and for millis of real time lets background work (HTTP, sync) finish. */
    public AppDriver idle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        ShadowLooper main = Shadows.shadowOf(Looper.getMainLooper());
        do {
            // What is due now, one task at a time and bounded: a screen that asks for a new frame from each frame
            // (a menu invalidated from its own onPrepareOptionsMenu) would keep an unbounded idle() busy for ever,
            // where a device just draws on.
            for (int i = 0; i < 2000 && !main.isIdle(); i++) {
                main.runOneTask();
            }
            followStartedActivities();
            if (millis > 0) {
                Thread.sleep(50);
            }
        } while (System.currentTimeMillis() < end);
        return this;
    }

    private void followStartedActivities() throws Exception {
        Intent next;
        while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                launch(next);
            } else {
                sentOut.add(next);
            }
        }
        popFinished();
    }

    private void popFinished() {
        while (stack.size() > 1 && activity().isFinishing()) {
            ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
            Activity done = (covered.remove(top) ? top : top.pause()).stop().destroy().get();
            // As Android does, a finished activity's result goes back to the activity that started it for one.
            try {
                Shadows.shadowOf(activity()).receiveResult(done.getIntent(), Shadows.shadowOf(done).getResultCode(), Shadows.shadowOf(done).getResultIntent());
            } catch (RuntimeException notStartedForResult) {
                // started with startActivity: no result to hand back
            }
        }
        if (covered.remove(stack.get(stack.size() - 1))) {
            stack.get(stack.size() - 1).resume();
        }
    }

    /** The view with the given id name, or else the shown view whose text is the given text. */
    public View find(String idOrText) {
        View root = activity().getWindow().getDecorView();
        int id = activity().getResources().getIdentifier(idOrText, "id", activity().getPackageName());
        if (id != 0) {
            View v = findShown(root, id);
            if (v != null) {
                return v;
            }
        }
        View v = findText(root, idOrText);
        if (v == null) {
            throw new AssertionError("no view '" + idOrText + "' on " + activity().getClass().getSimpleName() + "\n" + screen());
        }
        return v;
    }

    private static View findShown(View v, int id) {
        if (!v.isShown()) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findShown(g.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View findText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public AppDriver type(String idOrText, String text) throws Exception {
        ((TextView) find(idOrText)).setText(text);
        return idle(0);
    }

    /** Taps the view, or the nearest clickable view holding it. */
    public AppDriver tap(String idOrText) throws Exception {
        View v = find(idOrText);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        return idle(0);
    }

    /**
     * Lets animations run (a drawer sliding open, ...): advances the main looper's clock frame by frame and
     * draws the screen each time, as the display would.
     */
    public AppDriver animate(long millis) throws Exception {
        View root = activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        for (long t = 0; t < millis; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            root.draw(new Canvas(bitmap));
        }
        return idle(0);
    }

    /** Touches the middle of the view as a finger would (down, then up), for lists that react to touches, not clicks. */
    public AppDriver touch(String idOrText) throws Exception {
        View v = find(idOrText);
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        float x = xy[0] + v.getWidth() / 2f;
        float y = xy[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = activity().getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        return idle(0);
    }

    /** A finger tap on the list row holding the view, in whatever window it shows (a picker's rows listen to touches). */
    public static void touchRow(View v) {
        View row = v;
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        RecyclerView list = (RecyclerView) row.getParent();
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Answers the app's last permission request by allowing it, as Android's permission screen does: through the
     * activity's result path, which also ends its pending request (and hands a fragment's request on to the fragment).
     */
    public AppDriver grant() throws Exception {
        ShadowActivity.PermissionsRequest ask = Shadows.shadowOf(activity()).getLastRequestedPermission();
        Shadows.shadowOf(activity().getApplication()).grantPermissions(ask.requestedPermissions);
        Shadows.shadowOf(activity()).internalCallDispatchActivityResult("@android:requestPermissions:", ask.requestCode, -1,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", ask.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[ask.requestedPermissions.length]));
        return idle(0);
    }

    public AppDriver back() throws Exception {
        activity().onBackPressed();
        return idle(0);
    }

    /** The texts shown and the ids of the views that can be tapped or typed into. */
    public String screen() {
        StringBuilder out = new StringBuilder("== " + activity().getClass().getSimpleName() + "\n");
        describe(activity().getWindow().getDecorView(), out);
        return out.toString();
    }

    public boolean shows(String text) {
        return screen().contains(text);
    }

    void describe(View v, StringBuilder out) {
        if (!v.isShown()) {
            return;
        }
        String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? idName(v.getId()) : null;
        if (v instanceof EditText) {
            out.append("[input ").append(id).append("] ").append(((EditText) v).getText())
                    .append(" (").append(((EditText) v).getHint()).append(")\n");
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(v.isClickable() && id != null ? "[tap " + id + "] " : "").append(((TextView) v).getText()).append('\n');
        } else if (v.isClickable() && id != null) {
            out.append("[tap ").append(id).append("]\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                describe(g.getChildAt(i), out);
            }
        }
    }

    private String idName(int id) {
        try {
            return activity().getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return Integer.toHexString(id);
        }
    }

    /** Writes a PNG of the screen; false where Robolectric's native graphics don't run on this machine. */
    public boolean png(File file) {
        try {
            View root = activity().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Throwable e) {
            return false;
        }
    }
}
