/*
 * Stores a JSON array as UTF-8 text in a file under external storage and reads it back. The dir
 * argument is appended straight to the storage root path, so it needs a leading slash, as in
 * "/Android/data/x". Both methods swallow errors: a failed write gives no signal, and a missing or
 * unreadable file gives null.
 */
package com.rennevio.velibco.manager;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONArray;

public class CacheManager {

    private static File getFile(String dir, String name) {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + dir, name);
    }

    public static void createCache(JSONArray array, String dir, String name) {
        File file = getFile(dir, name);
        // Creates the directory chain on the first write; directories that already exist are left
        // alone.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(array.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static JSONArray loadCacheArray(String dir, String name) {
        File file = getFile(dir, name);
        if (!file.exists()) return null;
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0, n;
            // read may return fewer bytes than asked, so the loop continues until the buffer is
            // full or the stream ends.
            while (read < bytes.length && (n = in.read(bytes, read, bytes.length - read)) > 0) {
                read += n;
            }
            return new JSONArray(new String(bytes, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
