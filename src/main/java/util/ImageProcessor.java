package util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import logging.Logger;

/**
 * File packing used by the settings' database export.
 */
public class ImageProcessor {

    /**
     * Writes the given files into one zip at outputPath, each under its own file name. Files that
     * do not exist are skipped.
     */
    public void zipFiles(String[] inputPaths, String outputPath) {
        byte[] buffer = new byte[8192];
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(outputPath))) {
            for (String path : inputPaths) {
                File file = new File(path);
                if (!file.isFile()) {
                    continue;
                }
                zip.putNextEntry(new ZipEntry(file.getName()));
                try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file))) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        zip.write(buffer, 0, read);
                    }
                }
                zip.closeEntry();
            }
        } catch (IOException e) {
            Logger.logException(e);
        }
    }
}
