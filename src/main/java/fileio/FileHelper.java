package fileio;

import java.io.File;

/**
 * The import name FormDataFragment uses for app.util.FileHelper; it hands on to that class.
 */
public class FileHelper {

    public static void transfer(File source, File target) {
        app.util.FileHelper.transfer(source, target);
    }
}
