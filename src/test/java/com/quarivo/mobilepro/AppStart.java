package com.quarivo.mobilepro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command: starts the app from its manifest's launcher under Robolectric and shows what a
 * user sees after the start and after each step of -Dstart.steps, separated by ';':
 * type:ID=TEXT, tap:ID-OR-TEXT, back, wait:SECONDS. Screens are printed and written to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        AppDriver app = AppDriver.start().idle(1000);
        show(app, dir, 0, "start");
        String[] steps = System.getProperty("start.steps", "").split(";");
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

    private static void show(AppDriver app, File dir, int n, String step) {
        File png = new File(dir, "step-" + n + ".png");
        System.out.println("\n## step " + n + ": " + step + (app.png(png) ? "  (" + png + ")" : ""));
        System.out.println(app.screen());
    }
}
