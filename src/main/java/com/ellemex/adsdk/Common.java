/*
 * Persistence helpers for string values: one pair stores them in a named SharedPreferences file,
 * the other in a java.util.Properties file on disk. Both readers return an empty string when
 * nothing can be read.
 */
package com.ellemex.adsdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class Common {
	public static void writeInSharePreference(Context context, String key,
			String name, String content) {
		// A null context makes the write a silent no-op.
		if (context != null) {
			SharedPreferences st = context.getSharedPreferences(key,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = st.edit();
			editor.putString(name, content);
			editor.commit();
		}
	}

	public static void writeInSDCard(Context context, String path, String key,
			String value) {
		File fw = new File(path);
		try {
			// A fresh Properties object is stored over the whole file, so the file keeps only this
			// one key and earlier entries are lost.
			Properties props = new Properties();
			FileOutputStream fr = new FileOutputStream(fw);
			try {
				props.put(key, value);
				props.store(fr, "");
			} finally {
				fr.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String readFromSharePreference(Context context, String key,
			String name) {

		if (context == null) {
			return "";
		} else {
			SharedPreferences st = context.getSharedPreferences(key,
					Context.MODE_PRIVATE);
			return st.getString(name, "");
		}

	}

	public static String readFromSDCard(Context context, String key, String name) {

		// The key parameter is the file path; name is the property looked up in it.
		File fr = new File(key);

		String value = "";

		// A missing or unreadable file ends in the IOException handler, and the empty default is
		// returned.
		try {
			Properties props = new Properties();

			FileInputStream fp = new FileInputStream(fr);
			try {
				props.load(fp);

				value = props.getProperty(name, "");
			} finally {
				fp.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return value;
	}
}
