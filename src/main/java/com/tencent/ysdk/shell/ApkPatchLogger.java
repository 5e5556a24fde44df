/*
 * Gated logging helpers that send tagged messages to Android logcat and, when file logging is also
 * on, append timestamped lines to a log file in the directory from FileUtils.getLogDir(). Each
 * level method checks logEnabled, logs under a prefixed tag, then calls writeLog. writeLog goes
 * through writeLogLine's own fileLogEnabled check before writeToFile opens, appends to and closes
 * the file for that one line.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ApkPatchLogger {
	/**
	 * Created lazily by currentTime on first use and reused for every later line.
	 */
	private static SimpleDateFormat dateFormat;
	public static boolean logEnabled = false;
	public static boolean fileLogEnabled = false;

	private static String currentTime() {
		if (dateFormat == null) {
			dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
		}

		Long tsLong = System.currentTimeMillis();
		return dateFormat.format(tsLong);
	}

	private static String tagOf(String tag) {
		return "ApkPatch" + "-" + tag;
	}

	public static String stackTraceOf(Throwable e) {
		String stackTrace = Log.getStackTraceString(e);
		if (stackTrace != null) {
			// Keeps at most the first 200 characters, so a 1,000-character trace comes back as
			// characters 0 to 199.
			if (stackTrace.length() > 200) {
				return stackTrace.substring(0, 200);
			}
			return stackTrace;
		}
		return "";
	}

	public static void debug(String tag, String msg) {
		if (logEnabled) {
			Log.d(tagOf(tag), msg);
			// The file tag carries a level marker: tag "Net" is written as [ApkPatch-/D-Net],
			// because tagOf prefixes the already marked tag.
			writeLog("/D-" + tag, msg);
		}
	}

	public static void writeLogLine(String tag, String fileName, String msg) {
		if (fileLogEnabled) {
			writeToFile(currentTime() + " [" + tagOf(tag) + "] " + msg, fileName, true);
		}
	}

	public static void writeToFile(String content, String fileName, boolean append) {
		BufferedWriter bw = null;

		try {

			String path = FileUtils.getLogDir();

			// Without a log directory the line is dropped after one error entry in logcat.
			if (TextUtils.isEmpty(path)) {
				Log.e("ApkPatchLog", "writeToFile, logDir=" + path);
				return;
			}

			if (!new File(path).exists()) {
				new File(path).mkdirs();
			}

			String file = path + File.separator + fileName;
			bw = new BufferedWriter(new FileWriter(file, append));
			bw.write(content + "\r\n");
			bw.flush();

		} catch (OutOfMemoryError oom) {
			// Write failures, including running out of memory, are only printed, so callers are
			// not interrupted by file errors.
			oom.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bw != null) {
					bw.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void error(String tag, String msg) {
		if (logEnabled) {
			Log.e(tagOf(tag), msg);
			writeLog("/E-" + tag, msg);
		}
	}

	public static void writeLog(String tag, String msg) {
		writeLogLine(tag, "apkpatch.log", msg);
	}

	public static void info(String tag, String msg) {
		if (logEnabled) {
			Log.i(tagOf(tag), msg);
			writeLog("/I-" + tag, msg);
		}
	}

	public static void warn(String tag, String msg) {
		if (logEnabled) {
			Log.w(tagOf(tag), msg);
			writeLog("/W-" + tag, msg);
		}
	}

}
