package com.quarivo.mobilepro;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import com.quarivo.mobilepro.attachments.AttachmentFlow;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command: starts the app from its manifest's launcher under Robolectric and shows what a
 * user sees after the start and after each step of -Dstart.steps, separated by ';':
 * type:ID=TEXT, tap:ID-OR-TEXT, back, wait:SECONDS. Screens are printed and written to target/screens/.
 * tap:TEXT#N taps the Nth shown view with that id or text (tap:Yes#2, the second "Yes"); done presses the keyboard's
 * Done on the field last typed into; stroke:ID-OR-TEXT drags a finger across the view (down, moves, up).
 * For screens that need more: hint:HINT=TEXT (the field with that hint or label), pick:HINT=ENTRY (a drop-down's
 * entry), touch:ID-OR-TEXT (a finger on a list row), open:URL (a link), menu:ID (an options menu item; android:home is the up arrow),
 * scroll and scroll:top (the shown lists to their ends or starts), clock:SECONDS (the app's clock runs on, for work it
 * schedules, such as the outbox's post a second after a save); a first step screen:QUALIFIERS (such as
 * +w400dp-h1600dp, the tests' tall screen) sets the device before the start, as a first step version:NAME the installed version.
 * An open dialog's texts and buttons are printed with the screen, and tap: and type: look into it first; a toast
 * shown since the last step is printed as "== toast". grant answers the app's last permission request by allowing it,
 * through the activity's result path as Android does; file:PATH answers the picker the app started with that file, photo answers
 * the camera it started with a photo; finger puts an enrolled finger on the sensor. The intents the app hands to other
 * apps (a viewer, the store) are printed as "to another app". The device's storage is laid out as on a device.
 * The device has a browser: browser:USER=PASSWORD signs in on the page the app opened in it (the identity provider's),
 * plain browser just loads it (the provider's log-off); where the page sends the browser is printed and handed to the
 * app. date:YYYY-MM-DD answers the open date picker with that day and presses its OK. The app's clock runs on with
 * each step as real time passes (wait:SECONDS too), so work it schedules shortly after a keystroke is done by the next.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        String[] steps = System.getProperty("start.steps", "").split(";");
        for (int i = 0; i < steps.length && steps[i].matches("(screen|version):.*"); i++) {
            if (steps[i].startsWith("screen:")) {
                RuntimeEnvironment.setQualifiers(steps[i].substring(7));
            } else {
                Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                        .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = steps[i].substring(8);
            }
            steps[i] = "";
        }
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        AttachmentFlow.deviceStorage();
        AppDriver.installBrowser();
        AppDriver app = AppDriver.start().idle(1000);
        AppDriver.trustStandIn();
        show(app, dir, 0, "start");
        for (int i = 0; i < steps.length; i++) {
            String step = steps[i].trim();
            if (step.isEmpty()) {
                continue;
            }
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            if (step.startsWith("type:")) {
                String id = arg.substring(0, arg.indexOf('='));
                typed = inDialog(app, id) != null ? (TextView) inDialog(app, id) : (TextView) app.find(id);
                typed.setText(arg.substring(arg.indexOf('=') + 1));
            } else if (step.equals("done")) {
                typed.onEditorAction(EditorInfo.IME_ACTION_DONE);
            } else if (step.matches("tap:.*#\\d+")) {
                View v = nth(app, arg.substring(0, arg.lastIndexOf('#')), Integer.parseInt(arg.substring(arg.lastIndexOf('#') + 1)));
                while (!v.isClickable() && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                v.performClick();
            } else if (step.startsWith("tap:")) {
                View button = inDialog(app, arg);
                if (button != null) {
                    button.performClick();
                } else {
                    app.tap(arg);
                }
            } else if (step.startsWith("stroke:")) {
                stroke(app.find(arg));
            } else if (step.equals("grant")) {
                app.grant();
            } else if (step.startsWith("file:")) {
                AttachmentFlow.answer(app, new Intent().setData(Uri.fromFile(new File(arg).getAbsoluteFile())));
            } else if (step.equals("photo")) {
                AttachmentFlow.photo(app, AttachmentFlow.answer(app, null));
            } else if (step.equals("finger")) {
                sensor.authenticationSucceeds();
            } else if (step.matches("browser(:.*)?")) {
                browsed = arg.isEmpty() ? app.browse(null, null) : app.browse(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                app.open(browsed);
            } else if (step.startsWith("date:")) {
                String[] day = arg.split("-");
                for (Fragment f : ((FragmentActivity) app.activity()).getSupportFragmentManager().getFragments()) {
                    if (f instanceof DatePickerDialog) {
                        ((DatePickerDialog) f).onDayOfMonthSelected(Integer.parseInt(day[0]), Integer.parseInt(day[1]) - 1, Integer.parseInt(day[2]));
                    }
                }
                inDialog(app, "mdtp_ok").performClick();
            } else if (step.startsWith("hint:")) {
                AppDriver.byHint(app.activity().findViewById(android.R.id.content), arg.substring(0, arg.indexOf('='))).setText(arg.substring(arg.indexOf('=') + 1));
            } else if (step.startsWith("pick:")) {
                app.pick(AppDriver.byHint(app.activity().findViewById(android.R.id.content), arg.substring(0, arg.indexOf('='))), arg.substring(arg.indexOf('=') + 1));
            } else if (step.startsWith("touch:")) {
                app.touch(arg);
            } else if (step.startsWith("open:")) {
                app.open(arg);
            } else if (step.startsWith("menu:")) {
                Shadows.shadowOf(app.activity()).clickMenuItem(app.activity().getResources().getIdentifier(arg, "id", app.activity().getPackageName()));
            } else if (step.startsWith("clock:")) {
                for (int s = 0; s < Integer.parseInt(arg); s++) {
                    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                    app.idle(200);
                }
            } else if (step.startsWith("scroll")) {
                scroll(app.activity().getWindow().getDecorView(), step.equals("scroll:top"));
            } else if (step.equals("back")) {
                app.back();
            } else if (step.startsWith("wait:")) {
                pass(app, (long) (Double.parseDouble(arg) * 1000));
            } else {
                throw new IllegalArgumentException("unknown step " + step);
            }
            pass(app, 300);
            show(app, dir, i + 1, step);
        }
    }

    private TextView typed;
    /** Where the browser was sent by the last browser step, until shown. */
    private String browsed;

    /** Time passing between a person's touches: the app's clock runs on with the real time its background work takes. */
    private static void pass(AppDriver app, long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            app.idle(100);
        }
    }

    /** The view with this id or text in the newest open dialog, or null. */
    private static View inDialog(AppDriver app, String idOrText) {
        if (dialogs().isEmpty()) {
            return null;
        }
        View root = dialogs().get(dialogs().size() - 1).getWindow().getDecorView();
        int id = app.activity().getResources().getIdentifier(idOrText, "id", app.activity().getPackageName());
        View v = id != 0 ? root.findViewById(id) : null;
        return v != null && v.isShown() ? v : AppDriver.findText(root, idOrText);
    }

    /** The nth (from 1) shown view of the screen with this id or text. */
    private static View nth(AppDriver app, String idOrText, int n) {
        List<View> all = new ArrayList<>();
        collect(app.activity().getWindow().getDecorView(), idOrText, app.activity().getResources().getIdentifier(idOrText, "id", app.activity().getPackageName()), all);
        if (all.size() < n) {
            throw new AssertionError(all.size() + " views '" + idOrText + "' on " + app.screen());
        }
        return all.get(n - 1);
    }

    private static void collect(View v, String text, int id, List<View> all) {
        if (!v.isShown()) {
            return;
        }
        if ((id != 0 && v.getId() == id) || (v instanceof TextView && text.contentEquals(((TextView) v).getText()))) {
            all.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), text, id, all);
        }
    }

    /** A finger drawn across the middle of the view, from a fifth of its width to four fifths. */
    private static void stroke(View v) {
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        float y = xy[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0] + v.getWidth() * 0.2f, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, xy[0] + v.getWidth() * (0.2f + i * 0.06f), y + i * 2, 0));
        }
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, xy[0] + v.getWidth() * 0.8f, y + 20, 0));
    }

    /** The texts of a toast's own view. */
    private static String texts(View v) {
        String all = v instanceof TextView ? ((TextView) v).getText() + " " : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all += texts(((ViewGroup) v).getChildAt(i));
        }
        return all;
    }

    private static void scroll(View v, boolean top) {
        if (v instanceof RecyclerView && v.isShown() && ((RecyclerView) v).getAdapter() != null) {
            ((RecyclerView) v).scrollToPosition(top ? 0 : ((RecyclerView) v).getAdapter().getItemCount() - 1);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                scroll(((ViewGroup) v).getChildAt(i), top);
            }
        }
    }

    /** The dialogs open now, the newest last. */
    private static List<Dialog> dialogs() {
        List<Dialog> open = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                open.add(d);
            }
        }
        return open;
    }

    private int sent, toasts;

    private void show(AppDriver app, File dir, int n, String step) {
        File png = new File(dir, "step-" + n + ".png");
        System.out.println("\n## step " + n + ": " + step + (app.png(png) ? "  (" + png + ")" : ""));
        System.out.println(app.screen());
        for (Dialog d : dialogs()) {
            StringBuilder out = new StringBuilder("== dialog\n");
            app.describe(d.getWindow().getDecorView(), out);
            System.out.println(out);
        }
        List<Toast> shown = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            Object text = ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text");
            System.out.println("== toast: " + (text != null ? text : texts(shown.get(toasts).getView()).trim()));
        }
        if (browsed != null) {
            System.out.println("== the browser was sent to: " + browsed);
            browsed = null;
        }
        for (; sent < app.sentOut.size(); sent++) {
            Intent out = app.sentOut.get(sent);
            System.out.println("== to another app: " + out.getAction() + (out.getData() != null ? " " + out.getData() : "")
                    + (out.getType() != null ? " " + out.getType() : "") + (out.getExtras() != null ? " " + out.getExtras() : ""));
        }
    }
}
