package net.milavio.common;

import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MobizUtils {
	/** The date shown on screen, e.g. 2026-12-16. */
	public static String getToday() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	public static String getTodayYYYYMMDD() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	public static int getStringCount(String text, char c) {
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == c) count++;
		}
		return count;
	}

	/** One row for the server: its fields joined by ●. */
	public static String getMakeMasterParams(ArrayList<String> fields) {
		return TextUtils.join("●", fields);
	}

	/** Rows for the server: each row's fields joined by ●, the rows by ◈. */
	public static String getMakeMastersParams(ArrayList<ArrayList<String>> rows) {
		ArrayList<String> lines = new ArrayList<String>();
		for (ArrayList<String> row : rows) {
			lines.add(getMakeMasterParams(row));
		}
		return TextUtils.join("◈", lines);
	}

	/** The photo files that the rows name under FILE_PATH. */
	public static ArrayList<File> getMakePhotoParams(ArrayList<ArrayList<HashMap<String, String>>> photos) {
		ArrayList<File> files = new ArrayList<File>();
		for (ArrayList<HashMap<String, String>> rows : photos) {
			for (HashMap<String, String> row : rows) {
				files.add(new File(row.get("FILE_PATH")));
			}
		}
		return files;
	}
}
