package com.quarivo.mobilepro;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.annotation.GraphicsMode;

import com.quarivo.mobilepro.attachments.AttachmentFlow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command: starts the app from its manifest's launcher under Robolectric and shows what a
 * user sees after the start and after each step of -Dstart.steps, separated by ';':
 * type:ID=TEXT, tap:ID-OR-TEXT, back, wait:SECONDS. Screens are printed and written to target/screens/.
 * For screens that need more: hint:HINT=TEXT (the field with that hint or label), pick:HINT=ENTRY (a drop-down's
 * entry), touch:ID-OR-TEXT (a finger on a list row), open:URL (a link), menu:ID (an options menu item; android:home is the up arrow),
 * scroll and scroll:top (the shown lists to their ends or starts), clock:SECONDS (the app's clock runs on, for work it
 * schedules, such as the outbox's post a second after a save); a first step screen:QUALIFIERS (such as
 * +w400dp-h1600dp, the tests' tall screen) sets the device before the start, as a first step version:NAME the installed version.
 * An open dialog's texts and buttons are printed with the screen, and tap:TEXT taps a dialog's button. grant answers the
 * app's last permission request by allowing it; file:PATH answers the picker the app started with that file, photo answers
 * the camera it started with a photo; finger puts an enrolled finger on the sensor. The intents the app hands to other
 * apps (a viewer, the store) are printed as "to another app". The device's storage is laid out as on a device.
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
        AppDriver app = AppDriver.start().idle(1000);
        show(app, dir, 0, "start");
        for (int i = 0; i < steps.length; i++) {
            String step = steps[i].trim();
            if (step.isEmpty()) {
                continue;
            }
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            if (step.startsWith("type:")) {
                app.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            } else if (step.startsWith("tap:")) {
                View button = dialogs().isEmpty() ? null : AppDriver.findText(dialogs().get(dialogs().size() - 1).getWindow().getDecorView(), arg);
                if (button != null) {
                    button.performClick();
                } else {
                    app.tap(arg);
                }
            } else if (step.equals("grant")) {
                ShadowActivity.PermissionsRequest ask = Shadows.shadowOf(app.activity()).getLastRequestedPermission();
                Shadows.shadowOf(app.activity().getApplication()).grantPermissions(ask.requestedPermissions);
                app.activity().onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[ask.requestedPermissions.length]);
            } else if (step.startsWith("file:")) {
                AttachmentFlow.answer(app, new Intent().setData(Uri.fromFile(new File(arg).getAbsoluteFile())));
            } else if (step.equals("photo")) {
                AttachmentFlow.photo(app, AttachmentFlow.answer(app, null));
            } else if (step.equals("finger")) {
                sensor.authenticationSucceeds();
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
                app.idle((long) (Double.parseDouble(arg) * 1000));
            } else {
                throw new IllegalArgumentException("unknown step " + step);
            }
            app.idle(300);
            show(app, dir, i + 1, step);
        }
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

    private int sent;

    private void show(AppDriver app, File dir, int n, String step) {
        File png = new File(dir, "step-" + n + ".png");
        System.out.println("\n## step " + n + ": " + step + (app.png(png) ? "  (" + png + ")" : ""));
        System.out.println(app.screen());
        for (Dialog d : dialogs()) {
            StringBuilder out = new StringBuilder("== dialog\n");
            app.describe(d.getWindow().getDecorView(), out);
            System.out.println(out);
        }
        for (; sent < app.sentOut.size(); sent++) {
            Intent out = app.sentOut.get(sent);
            System.out.println("== to another app: " + out.getAction() + (out.getData() != null ? " " + out.getData() : "")
                    + (out.getType() != null ? " " + out.getType() : "") + (out.getExtras() != null ? " " + out.getExtras() : ""));
        }
    }
}
