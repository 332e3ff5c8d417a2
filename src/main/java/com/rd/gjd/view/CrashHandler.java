/*
 * Records uncaught exceptions through one shared instance installed as the process-wide default
 * handler. Each crash goes to logcat and to a file under the app's files directory, then on to
 * whatever handler was the default before. setCustomCrashHanler must run first, because until an
 * application is stored no file can be written.
 */
package com.rd.gjd.view;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import com.zenrelor.vo.BaseParam;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃日志: on an uncaught exception the stack trace is written to
 * files/crash/crash-yyyyMMdd-HHmmss.log of the app, then the exception is handed on to the
 * handler that was installed before (which normally ends the process).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static final CrashHandler INSTANCE = new CrashHandler();

	private Application application;
	private Thread.UncaughtExceptionHandler previousHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/** Installs this handler; calling it again (several screens do) keeps the first previous one. */
	public synchronized void setCustomCrashHanler(Application app) {
		application = app;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping when this instance is already installed keeps previousHandler from pointing at
		// itself, which would make uncaughtException call itself forever.
		if (current != this) {
			previousHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		// A failure while writing the file is only logged, so the earlier handler is still
		// reached.
		try {
			writeLog(thread, ex);
		} catch (Exception e) {
			Log.e(TAG, "crash log not written", e);
		}
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}

	private void writeLog(Thread thread, Throwable ex) throws Exception {
		if (application == null) {
			return;
		}
		File dir = new File(application.getFilesDir(), "crash");
		// When the folder is missing and cannot be made, the crash goes only to logcat.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return;
		}
		Date now = new Date();
		String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(now) + ".log";
		// The writer appends, so two crashes within the same second share one file instead of the
		// second overwriting the first.
		PrintWriter out = new PrintWriter(new FileWriter(new File(dir, name), true));
		try {
			out.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
			out.println("version: " + BaseParam.versionName);
			out.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
			out.println("thread: " + thread.getName());
			ex.printStackTrace(out);
			out.println();
		} finally {
			out.close();
		}
	}
}
