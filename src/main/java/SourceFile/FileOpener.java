/*
 * Opens a path with its Windows default program through cmd's start command, and isSuccess turns
 * false only if starting the process threw.
 */
package SourceFile;

import java.io.IOException;

public class FileOpener implements Runnable {

	private boolean success = true;
	private String path;
	private Process process;

	public FileOpener(String path) {
		this.path = path;
	}

	@Override
	public void run() {
		
		try {
			// start treats the first quoted argument as a window title, so the empty quoted title
			// keeps a quoted path from being taken as one.
			process = Runtime.getRuntime().exec(new String[] { "cmd.exe", "/c", "start", "\"\"", path });
		} catch (IOException e) {
			success = false;
		}
	}

	public boolean isSuccess() {
		return success;
	}
	
}
