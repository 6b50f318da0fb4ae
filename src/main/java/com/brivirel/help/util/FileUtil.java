package com.brivirel.help.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileUtil {

	/**
	 * Writes the text to the file as UTF-8, replacing what was there.
	 */
	public static void saveFileContent(String path, String content) throws IOException {
		Writer out = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
		try {
			out.write(content);
		} finally {
			out.close();
		}
	}

	/**
	 * Deletes everything inside the folder; the folder itself stays.
	 */
	public static void deleteFolderContent(File folder) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteFolderContent(f);
			}
			f.delete();
		}
	}
}
