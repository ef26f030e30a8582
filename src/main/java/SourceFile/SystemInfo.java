/*
 * Static helper with a private constructor that checks for a docker executable by scanning the
 * PATH directories.
 */
package SourceFile;

import java.io.File;

/**
 * Facts about the machine the program runs on.
 */
public class SystemInfo {

	private SystemInfo() {
	}

	/**
	 * Whether a docker executable lies in one of the directories of the PATH environment variable.
	 * Says nothing about whether the docker service answers; callers run "docker version" for that.
	 */
	public static boolean isDockerAvailable() {
		String path = System.getenv("PATH");
		if (path == null) {
			return false;
		}
		// On Windows the file carries the .exe suffix, so canExecute must look for that name.
		String executable = PlatformUtils.isWindows() ? "docker.exe" : "docker";
		for (String dir : path.split(File.pathSeparator)) {
			// Empty entries, as in a PATH with two separators in a row, are skipped rather than
			// tested.
			if (!dir.isEmpty() && new File(dir, executable).canExecute()) {
				return true;
			}
		}
		return false;
	}
}
