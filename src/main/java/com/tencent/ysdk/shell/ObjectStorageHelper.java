/*
 * Stores Java-serializable objects in a private SharedPreferences file as uppercase hex strings.
 * putObject serializes with ObjectOutputStream, encodes through bytesToHex and commits
 * synchronously. getObject reverses this through hexToBytes and ObjectInputStream. The public
 * methods are synchronized on the class, so a read never overlaps a write. Failures give null or
 * store nothing instead of throwing.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.YsdkCore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectStorageHelper {

	private static String spName = "OBJECT_STORAGE_SP";

	/**
	 * Returns null when the app context cannot supply preferences, and both public methods then do
	 * nothing.
	 */
	private static synchronized SharedPreferences getPreferences() {
		SharedPreferences sp = null;
		try {
			sp = YsdkCore.getInstance().getAppContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
		} catch (Throwable e) {
			Logger2.debug("YSDK.ObjectStorageHelper", e.getLocalizedMessage());
		}
		return sp;
	}

	/**
	 * 获取对象
	 */
	public static synchronized Object getObject(final String key) {
		try {
			SharedPreferences sp = getPreferences();
			if (sp == null) {
				return null;
			}
			Object object = null;
			// A missing key or empty string gives null. A malformed hex string makes hexToBytes
			// return null, the stream constructor then throws, and the catch below turns that into
			// null too, as it does for class or stream errors.
			if (sp.contains(key)) {
				String objectStr = sp.getString(key, "");
				if (!TextUtils.isEmpty(objectStr)) {
					byte[] data = hexToBytes(objectStr);
					ByteArrayInputStream bis = new ByteArrayInputStream(data);
					ObjectInputStream ois = new ObjectInputStream(bis);
					object = ois.readObject();
				} else {
					return null;
				}
			} else {
				return null;
			}
			return object;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Masking with 0xff turns negative bytes into 0–255 and single digits get a leading zero:
	 * bytes {10, -1} become "0AFF". The initial capacity is only a hint, since the buffer grows to
	 * two characters per byte.
	 */
	private static String bytesToHex(byte[] bs) {
		if (bs == null) {
			return null;
		}
		if (bs.length == 0) {
			return "";
		}
		StringBuffer buffer = new StringBuffer(bs.length);
		int in = 0;
		String tmp_str;
		for (int i = 0; i < bs.length; i++) {
			in = bs[i];
			in &= 0xff;
			tmp_str = Integer.toHexString(in);
			if (tmp_str.length() < 2) {
				buffer.append(0);
			}
			tmp_str = tmp_str.toUpperCase();
			buffer.append(tmp_str);
		}
		return buffer.toString();
	}

	/**
	 * Returns the digit already multiplied by 16, or null for a non-hex character so hexToBytes
	 * can reject the input; lowercase works because hexToBytes uppercases first.
	 */
	private static Integer parseHighNibble(char v) {
		int total = 0;
		if ('0' <= v && v <= '9') {
			total = 16 * (v - '0');
		} else if ('A' <= v && v <= 'F') {
			total = 16 * (v - 'A' + 10);
		} else {
			return null;
		}
		return total;
	}

	private static Integer parseLowNibble(char v) {
		int total = 0;
		if ('0' <= v && v <= '9') {
			total = (v - '0');
		} else if ('A' <= v && v <= 'F') {
			total = (v - 'A' + 10);
		} else {
			return null;
		}
		return total;
	}

	/**
	 * Odd-length input returns null. Each step reads a high character at an even index and then a
	 * low character at the next index, so "0AFF" gives {10, -1}.
	 */
	static byte[] hexToBytes(String strIn) {

		String strOut = strIn.toUpperCase();
		strOut = strOut.trim();

		byte[] ret;

		if (strOut.length() % 2 != 0) {
			return null;
		}
		ret = new byte[strOut.length() / 2];
		for (int i = 0; i < strOut.length(); i++) {
			Integer high = parseHighNibble(strOut.charAt(i));
			if (high == null) {
				return null;
			}
			i++;
			Integer low = parseLowNibble(strOut.charAt(i));
			if (low == null) {
				return null;
			}
			// i now holds the odd index, so i / 2 is the byte position: index 1 fills byte 0 and
			// index 3 fills byte 1.
			ret[i / 2] = (byte) (high + low);
		}
		return ret;
	}

	/**
	 * 存储对象,此对象必须实现serializable接口
	 */
	public static synchronized void putObject(final String key, final Object obj) {
		try {
			SharedPreferences sp = getPreferences();
			if (sp == null) {
				return;
			}

			SharedPreferences.Editor editor = sp.edit();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream os = new ObjectOutputStream(bos);
			os.writeObject(obj);

			byte[] byteArray = bos.toByteArray();
			String hexStr = bytesToHex(byteArray);
			editor.putString(key, hexStr);
			editor.commit();
		} catch (IOException e) {
			Logger2.debug("YSDK.ObjectStorageHelper", e.getLocalizedMessage());
		}
	}
}
