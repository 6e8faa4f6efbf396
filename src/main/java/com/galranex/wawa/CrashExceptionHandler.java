/*
 * A process-wide handler that logs a report of time, package, thread name and stack trace, saves
 * it to the log folder, then passes the crash on to whatever handler was default when it was first
 * created.
 */
package com.galranex.wawa;

import android.content.Context;
import android.util.Log;

import com.common.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常时把堆栈写入日志目录的 crash.txt，再交给原来的默认处理器。
 */
public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashExceptionHandler";

    /**
     * Singleton; only the first call's context is used, and later calls return the same handler
     * whatever they pass.
     */
    private static CrashExceptionHandler INSTANCE = null;

    private final Context context;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    private CrashExceptionHandler(Context context) {
        this.context = context;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static synchronized CrashExceptionHandler getExceptionHandler(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new CrashExceptionHandler(context.getApplicationContext());
        }
        return INSTANCE;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        // Locale.US keeps the digits ASCII regardless of the device locale.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        String report = time + " " + context.getPackageName() + " [" + thread.getName() + "]\r\n" + trace + "\r\n";
        Log.e(TAG, report);
        try {
            File crashFile = new File(FileUtils.getInst().getWawaLogPath(), "crash.txt");
            // Replaces crash.txt each time, so it holds only the latest report; a write failure is
            // logged and the crash still continues.
            FileUtils.getInst().writeSimpleString(crashFile, report);
        } catch (IOException e) {
            Log.e(TAG, "Cannot write crash log", e);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // Without a previous handler the process is killed directly, with exit status 10 as a
            // fallback.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }
}
