/*
 * Keeps captured and picked media as flat files in a "norderio" folder on external storage.
 * createMediaUri names new files by the current time in milliseconds, with "i" appended for photos
 * (1) and "v" for videos (2). deleteMediaFiles matches on those same suffixes, plus the fixed temp
 * file name, so the naming rules and the delete filter must stay in step.
 */
package net.norderio.androidapps.util;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.Date;

public class MediaFiles {
    private static String getStorageDirectory() {
        return Environment.getExternalStorageDirectory() + File.separator + "norderio" + File.separator;
    }

    /**
     * For example, withCamPrefix true, picOrVid 1 and a time of 12345 ms give "cam12345i". Any
     * other picOrVid adds no suffix, so only mode 0 deletes that file.
     */
    public static Uri createMediaUri(int picOrVid, boolean withCamPrefix) {
        final File path = new File(getStorageDirectory());
        path.mkdirs();

        Date currentDate = new Date();
        StringBuilder fileName = new StringBuilder();
        if (withCamPrefix)
            fileName.append("cam");
        fileName.append(currentDate.getTime());
        if (picOrVid == 1)
            fileName.append("i");
        else if (picOrVid == 2)
            fileName.append("v");

        return Uri.fromFile(new File(path, fileName.toString()));
    }

    /**
     * Always the same path, so each pick overwrites the previous temp file.
     */
    public static File getTempPickedFile() {
        File temp = new File(getStorageDirectory());
        temp.mkdirs();
        return new File(temp, "temp_picked_url");
    }

    /**
     * Only top-level entries are examined. Any mode other than 0, 1 or 2 deletes just the temp
     * file, and a missing folder or a failed listing deletes nothing.
     */
    public static void deleteMediaFiles(int image_mode) {
        final File targetDir = new File(getStorageDirectory());
        if (targetDir.isDirectory()) {
            String[] files = targetDir.list();
            if (files != null) {
                for (String file : files) {
                    // delete all files if mode is 0
                    // (or) only images if mode is 1
                    // (or) only videos if mode is 2
                    // (or) temporary file
                    if (image_mode == 0 || (image_mode == 1 && file.endsWith("i")) || (image_mode == 2 && file.endsWith("v")) || file.equals("temp_picked_url"))
                        new File(targetDir, file).delete();
                }
            }
        }
    }
}
