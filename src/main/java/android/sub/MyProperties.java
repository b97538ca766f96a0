/*
 * Wraps one `java.util.Properties` that is loaded from a file path and kept as a static instance.
 * `inite` reads the file, or if it is missing, copies the given stream into a new file at that
 * path and loads that. `put` changes one entry and rewrites the whole file, and `getAll` copies
 * every entry into a caller's map. `getLocalPath` returns the file's parent directory.
 * `Instance()` is null until `inite` runs, and each `inite` call replaces the instance.
 */
package android.sub;

import solvenex.interfaces.LogWriterProvider;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Map;
import java.util.Properties;

public class MyProperties {
	private static final String LogTag = "MyPropertiesLog";

	private Properties properties = new Properties();
	private String path;
	/**
	 * Null until `inite` runs, so `Instance()` callers must wait for initialisation.
	 */
	private static MyProperties instance = null;

	private MyProperties() {
	}

	public static void inite(String path, InputStream is) {
		instance = new MyProperties();
		instance.initeProperties(path, is);
	}

	private void initeProperties(String path, InputStream is) {

		LogWriterProvider.getLogWriter().i(LogTag,
				"inite file path: " + path);

		try {
			this.path = path;
			// Normal path: the file exists and is loaded directly.
			FileReader reader = new FileReader(path);
			properties.load(reader);
			reader.close();
		} catch (FileNotFoundException e) {
			
			// Missing file: the stream is written out as a new file, then that file is loaded, so
			// later `put` calls have a file to rewrite.
			LogWriterProvider.getLogWriter().i(LogTag, e.getMessage());
			
			// 如果文件不存在，从is中读取，并写到新文件中去，再读，这样就保证了既有新文件，又能加载成功。
			try {
				// open the inputstream data and create the local file.
				File conffile = new File(path);
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader bufferedReader = new BufferedReader(isr);
				FileOutputStream fileOutputStream = new FileOutputStream(
						conffile);
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					// `readLine` strips line terminators, so a newline is added back; input with
					// `\r\n` line endings is written with plain `\n`.
					line += '\n';
					fileOutputStream.write(line.getBytes());
				}
				fileOutputStream.close();
				bufferedReader.close();
				FileReader reader = new FileReader(path); // reload
				properties.load(reader);
				reader.close();
			} catch (IOException ie) {
				// A write or reload error is only logged and loading stops there.
				LogWriterProvider.getLogWriter().i(LogTag,
						ie.getMessage());
			}

		} catch (Exception e) {
			// Any other failure of the first load is only logged; it does not reach the caller.
			LogWriterProvider.getLogWriter().i(LogTag,
					e.getMessage());
		}
	}
	
	public void getAll(Map<String, String> infomap) {
		// Keys and values are copied as strings; an existing map entry with the same key is
		// overwritten.
		for (Object obj : properties.keySet())
			infomap.put(obj.toString(), properties.getProperty(obj.toString()));
	}

	public void put(String key, String val) {
		properties.put(key, val);
		storeProperties();
	}

	/**
	 * Returns an empty string, not null, for a missing key.
	 */
	public String get(String key) {
		if (properties.containsKey(key))
			return properties.get(key).toString();
		else
			return "";
	}

	/**
	 * Rewrites the entire file from memory with an empty comment header; `Properties.store` also
	 * adds a timestamp comment line. Errors are only printed.
	 */
	synchronized private void storeProperties() {
		try {
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(path)));
			properties.store(bw, "");
			bw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getLocalPath()
	{
		File file = new File(path);
		
		LogWriterProvider.getLogWriter().i(LogTag, "FullPath: " +path);
		LogWriterProvider.getLogWriter().i(LogTag, "FilePath: " +file.getAbsolutePath());
		try {
			LogWriterProvider.getLogWriter().i(LogTag, "FilePath: " +file.getCanonicalPath());
			LogWriterProvider.getLogWriter().i(LogTag, "FilePath: " +file.getPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
		LogWriterProvider.getLogWriter().i(LogTag, "FilePath: " +file.getAbsolutePath());
		
		LogWriterProvider.getLogWriter().i(LogTag, "ParentPath: " +file.getParent());
		// Only the parent directory is returned; for a bare file name such as `config.properties`,
		// `getParent` returns null.
		return file.getParent();
	}

	public static MyProperties Instance() {
		return instance;
	}

}
