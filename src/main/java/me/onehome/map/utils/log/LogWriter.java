/*
 * Builds one line per call from the time, the class's simple name, the method, the bracketed tag
 * and the message, and appends it to log.txt, creating the folder when needed; an I/O failure is
 * only logged as an Android warning and never thrown to the caller.
 */
package me.onehome.map.utils.log;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Appends debug lines to onehome/log.txt on the external storage. */
public class LogWriter {

    public static void log2SDcardByGushi(Class<?> cls, String method, String tag, String message) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        String line = time + " " + cls.getSimpleName() + "." + method + " [" + tag + "] " + message + "\n";
        File dir = new File(Environment.getExternalStorageDirectory(), "onehome");
        dir.mkdirs();
        // The true flag appends rather than overwrites.
        try (FileWriter writer = new FileWriter(new File(dir, "log.txt"), true)) {
            writer.write(line);
        } catch (IOException e) {
            Log.w("LogWriter", e);
        }
    }
}
