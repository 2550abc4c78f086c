package com.quarivo.mobilepro;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command: starts the app from its manifest's launcher under Robolectric and shows what a
 * user sees after the start and after each step of -Dstart.steps, separated by ';':
 * type:ID=TEXT, tap:ID-OR-TEXT, back, wait:SECONDS. Screens are printed and written to target/screens/.
 * For screens that need more: hint:HINT=TEXT (the field with that hint or label), pick:HINT=ENTRY (a drop-down's
 * entry), touch:ID-OR-TEXT (a finger on a list row), open:URL (a link), menu:ID (an options menu item; android:home is the up arrow),
 * scroll and scroll:top (the shown lists to their ends or starts), clock:SECONDS (the app's clock runs on, for work it
 * schedules, such as the outbox's post a second after a save); a first step screen:QUALIFIERS (such as
 * +w400dp-h1600dp, the tests' tall screen) sets the device before the start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        String[] steps = System.getProperty("start.steps", "").split(";");
        if (steps[0].startsWith("screen:")) {
            RuntimeEnvironment.setQualifiers(steps[0].substring(7));
            steps[0] = "";
        }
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
                app.tap(arg);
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

    private static void show(AppDriver app, File dir, int n, String step) {
        File png = new File(dir, "step-" + n + ".png");
        System.out.println("\n## step " + n + ": " + step + (app.png(png) ? "  (" + png + ")" : ""));
        System.out.println(app.screen());
    }
}
