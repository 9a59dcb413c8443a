package com.evvinor.baby.history;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the time of each alert, one line each, in the app's private storage.
 */
public class HistoryStorage {
	private static File m_file;

	public static void init(Context ctx) {
		m_file = new File(ctx.getFilesDir(), "history.txt");
	}

	public static synchronized void appendSnore() {
		try {
			FileWriter fw = new FileWriter(m_file, true);
			fw.write(System.currentTimeMillis() + "\n");
			fw.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Alert times in ms, oldest first.
	 */
	public static synchronized List<Long> getAll() {
		List<Long> list = new ArrayList<Long>();
		try {
			BufferedReader br = new BufferedReader(new FileReader(m_file));
			String line;
			while ((line = br.readLine()) != null)
				list.add(Long.parseLong(line));
			br.close();
		} catch (Exception e) {
		}
		return list;
	}
}
