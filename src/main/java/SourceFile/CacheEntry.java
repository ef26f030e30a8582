package SourceFile;

import java.awt.Dimension;
import java.io.File;

/**
 * Holds one cached file with its type and comparison key; the image size and last access time
 * start unset.
 */
public class CacheEntry {
	File file;
	String type;
	Dimension dimension;
	Object key;
	long lastAccess;

	public CacheEntry(FileCache fileCache, File file2, String string, Object o) {
		file = file2;
		type = string;
		key = o;
	}
}
