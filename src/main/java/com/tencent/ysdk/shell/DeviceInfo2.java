/*
 * Gathers device facts into static fields at class load: Android version, build identifiers, CPU
 * features, core count, minimum and maximum CPU frequency, and total memory, read from Build and
 * from /proc and /sys files. Static initialisers run in textual order, so the two static blocks
 * also run during loading and call the font-scale and vendor-info readers. The file readers catch
 * read errors and fall back to an empty string, 0 or 1, so loading continues when a file is
 * missing. Separately, it offers storage type and free-space queries and a check that screen
 * metrics are readable.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class DeviceInfo2 {
	public static final String systemVersion = Build.VERSION.RELEASE;
	public static final int sdkInt = Build.VERSION.SDK_INT;
	public static final RootState rootState = detectRootState();

	static {
		readFontScale();
	}

	public static final String brand = Build.BRAND;
	public static final String model = Build.MODEL;
	public static final String manufacturer = Build.MANUFACTURER;
	public static final String product = Build.PRODUCT;
	public static final String hardware = Build.HARDWARE;

	static {
		initVendorInfo();
	}

	public static final String cpuFeatures = readCpuFeatures();
	public static final int cpuCoreCount = getCpuCoreCount();
	public static final int cpuMaxFreq = readMaxCpuFreq();
	public static final int cpuMinFreq = readMinCpuFreq();
	public static final long totalMemory = readTotalMemory();

	/**
	 * Once a context's resources have been read without error, metricsCached stays true, and later
	 * calls return true even without a context.
	 */
	public static boolean isScreenReady(Context context) {
		if (metricsCached)
			return true;

		if (context == null)
			return false;
		try {
			int w = context.getResources().getDisplayMetrics().widthPixels;
			int h = context.getResources().getDisplayMetrics().heightPixels;
			int oritentation = context.getResources().getConfiguration().orientation;
			if (oritentation != Configuration.ORIENTATION_PORTRAIT
					&& oritentation != Configuration.ORIENTATION_LANDSCAPE) {
				Math.min(w, h);
			}
		} catch (Exception e) {
			return false;
		}

		metricsCached = true;
		return true;
	}

	/**
	 * Drops each char at or below space and each of / _ & | -, so "MIUI V12_5" becomes "MIUIV125";
	 * null or empty input gives "".
	 */
	private static String sanitizeValue(String value) {
		if (TextUtils.isEmpty(value)) {
			return "";
		}

		StringBuffer newval = new StringBuffer();
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; ++i) {
			if (chars[i] <= ' ')
				continue;
			if ((chars[i] == '/') || (chars[i] == '_')
					|| (chars[i] == '&') || (chars[i] == '|')
					|| (chars[i] == '-'))
				continue;

			newval.append(chars[i]);
		}

		return newval.toString();
	}

	/**
	 * Reads the font scale through reflection on the hidden ActivityManagerNative default's
	 * configuration; any failure, including a missing class, returns 1.0.
	 */
	private static float readFontScale() {
		float value = 1.0f;

		try {
			Class<?> activityManagerNative = Class
					.forName("android.app.ActivityManagerNative");
			Object am = activityManagerNative.getMethod("getDefault").invoke(
					activityManagerNative);

			Method getConfig = am.getClass().getMethod("getConfiguration");
			Configuration config = (Configuration) getConfig.invoke(am);
			value = config.fontScale;
		} catch (Exception e) {
		}

		return value;
	}

	/**
	 * A path containing "/data/data" is PHONE; any other path, null included, is SDCARD when
	 * external storage is mounted and writable, and UNKNOWN otherwise.
	 */
	public static StorageType getStorageType(String path) {
		if (path != null && path.contains("/data/data"))
			return StorageType.PHONE;

		if (DeviceInfo2.isSdcardWritable())
			return StorageType.SDCARD;

		return StorageType.UNKNOWN;
	}

	@SuppressWarnings("deprecation")
	public static long getStorageFreeSpace(String path) {
		StorageType type = DeviceInfo2.getStorageType(path);

		if (type == StorageType.PHONE)
			return getPhoneFreeSpace();

		if (type == StorageType.SDCARD)
			return getSdcardFreeSpace();

		return -1;
	}

	@SuppressWarnings("deprecation")
	public static long getSdcardFreeSpace() {
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state))
			return 0;

		File extFile = new File(Environment.getExternalStorageDirectory().getPath());
		long freeBytes;

		StatFs stat = new StatFs(extFile.getPath());

		// four blocks are left out of the free count
		freeBytes = stat.getBlockSize() * (stat.getAvailableBlocks() - 4L);

		// Fewer than 4 available blocks make the product negative, hence the clamp; with 4096-byte
		// blocks and 10 available, the result is 4096 * 6 = 24576, and the 4L operand keeps the
		// multiplication in long.
		if (freeBytes < 0)
			freeBytes = 0;

		return freeBytes;
	}

	@SuppressWarnings("deprecation")
	public static long getPhoneFreeSpace() {
		StatFs intStat = new StatFs(Environment.getDataDirectory().getPath());

		long freeBytes;

		// four blocks are left out of the free count
		freeBytes = intStat.getBlockSize() * (intStat.getAvailableBlocks() - 4L);

		// Same clamp as for external storage.
		if (freeBytes < 0)
			freeBytes = 0;

		return freeBytes;
	}

	public static boolean isSdcardWritable() {
		boolean rc = false;
		try {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)
					&& Environment.getExternalStorageDirectory().canWrite())
				rc = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rc;
	}

	/**
	 * Vendor info defaults to two empty strings; MIUI is checked before Flyme, and both entries
	 * are sanitised either way.
	 */
	private static String[] initVendorInfo() {
		String[] info = { "", "" };

		if (MiuiUtils.isMiui()) {
			info = MiuiUtils.getMiuiVersionInfo();
		} else if (VendorInfo.isFlymeSmartBar()) {
			info = VendorInfo.getRomInfo();
		}

		info[0] = sanitizeValue(info[0]);
		info[1] = sanitizeValue(info[1]);
		return info;
	}

	private static RootState detectRootState() {
		return RootState.UNKNOWN;
	}

	/**
	 * Only the first line of /proc/cpuinfo is read: it is split on whitespace and the first two
	 * tokens are dropped, so "Processor : AArch64 rev 4" yields "AArch64 rev 4 " with a trailing
	 * space. An IOException leaves "".
	 */
	private static String readCpuFeatures() {
		String features = "";
		FileReader fr = null;
		BufferedReader br = null;

		try {
			fr = new FileReader("/proc/cpuinfo");
			br = new BufferedReader(fr, 8192);
			String v = br.readLine();

			String[] vv = v.split("\\s+");
			for (int i = 2; i < vv.length; i++) {
				features += vv[i] + " ";
			}
		} catch (IOException e) {
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return features;
	}

	/**
	 * Counts entries under /sys/devices/system/cpu named "cpu" plus exactly one digit, so cpu0 to
	 * cpu9 count while cpufreq or cpu10 do not; any exception returns 1.
	 */
	private static int getCpuCoreCount() {
		class CpuFilter implements FileFilter {
			@Override
			public boolean accept(File pathname) {
				if (Pattern.matches("cpu[0-9]", pathname.getName())) {
					return true;
				}
				return false;
			}
		}

		try {
			File dir = new File("/sys/devices/system/cpu/");
			File[] files = dir.listFiles(new CpuFilter());

			return files.length;
		} catch (Exception e) {
			return 1;
		}
	}

	/**
	 * Reads cpu0's value only.
	 */
	private static int readMaxCpuFreq() {
		FileReader fr = null;
		BufferedReader br = null;
		int freq = 0;

		try {
			fr = new FileReader(
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
			br = new BufferedReader(fr);
			String v = br.readLine();
			// A missing or non-numeric value throws an exception, which is caught and leaves 0.
			freq = Integer.valueOf(v.trim());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return freq;
	}

	/**
	 * Same as readMaxCpuFreq but for cpuinfo_min_freq; any failure, a non-numeric value included,
	 * leaves 0.
	 */
	private static int readMinCpuFreq() {
		FileReader fr = null;
		BufferedReader br = null;
		int freq = 0;

		try {
			fr = new FileReader(
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
			br = new BufferedReader(fr);
			String v = br.readLine();
			freq = Integer.valueOf(v.trim());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return freq;
	}

	/**
	 * Parses the first line of /proc/meminfo between ':' and the first 'k' and divides by 1024, so
	 * "MemTotal: 3882160 kB" gives 3882160 / 1024 = 3791 by integer division; an empty file or any
	 * parse error returns 0.
	 */
	private static long readTotalMemory() {
		FileReader fr = null;
		BufferedReader br = null;
		long total_mem = 0;

		try {
			fr = new FileReader("/proc/meminfo");
			br = new BufferedReader(fr, 8192);

			String buf = br.readLine();
			if (buf != null) {
				int end = buf.indexOf('k');
				int start = buf.indexOf(':') + 1;
				String mem = buf.substring(start, end).trim();
				total_mem = Long.parseLong(mem) / 1024;
				return total_mem;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return 0;
	}

	private static boolean metricsCached = false;

	public static enum RootState {
		UNKNOWN, ROOTED, UNROOTED
	}

	public static enum StorageType {
		UNKNOWN, PHONE, SDCARD
	}
}
