/*
 * Command-line tool that shows or sets keys in a user Preferences node taken from its first
 * argument. The key name update.filename maps to update.filename.sandbox or
 * update.filename.productive. Which one depends on whether the bundled application.properties
 * holds the expected affirmative.test value.
 */
package de.talvano.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class UpdateFile {
	
	/**
	 * Reads or writes user preferences under /de/talvano/<node>; one, two or three arguments
	 * list all keys, read one key, or write one key.
	 */
	public static void main(final String[] args) {

		try {
			if (args.length == 0) {
				System.out.println("usage: java -jar prefs.jar <nodespec>");
				System.out.println("            shows all the keys under nodespec");
				System.out.println("       java -jar prefs.jar <nodespec> key");
				System.out.println("            shows the key key");
				System.out.println("       java -jar prefs.jar <nodespec> key value");
				System.out.println("            sets the key to value");
				System.out.println();
				System.out.println("       <nodespec> can be a main class that is shortened the same way as the application does");
				System.out.println("       or it is just a string that is used as node.");
				
				System.exit(1);
			}
			String nodeSpec = args[0].toLowerCase();
			if (nodeSpec.endsWith("main")) {
				nodeSpec = nodeSpec.substring(0, nodeSpec.length() - 4);
			}
			// Keeps only the part after the last dot, lowercased with any "main" suffix removed;
			// e.g. "x.y.FooMain" gives the node /de/talvano/foo.
			final String node = "/de/talvano/"+ nodeSpec.substring(nodeSpec.lastIndexOf(".") + 1);
			final Preferences prefs = Preferences.userRoot().node(node);
			// One argument prints every key in the node together with its value.
			if (args.length == 1) {
				
				System.out.println("all keys under: " + node);
				final String[] keys = prefs.keys();
				for (String key : keys) {
					System.out.println("Key: " + key + " => " + prefs.get(key, null));
				}
			} else if (args.length == 2) {
				// Reading update.filename looks up the mapped key and prints an empty string when
				// that key is unset.
				if ("update.filename".equals(args[1])) {
					System.out.println(prefs.get(getUpdateFileKey(isAffirmativeTestSet()), ""));
				} else {
					String result;
					result = prefs.get(args[1], "");
					System.out.println(result);
				}
			} else if (args.length == 3) {
				System.out.println("Writing to: " + node);
				// For update.filename both the mapped key and the literal key are written, since
				// the two lines after this block run for every key.
				if ("update.filename".equals(args[1])) {
					final String key = getUpdateFileKey(isAffirmativeTestSet());
					prefs.put(key, args[2]);
					System.out.println("Key: " + key + " => " + args[2]);
				}
				System.out.println("Key: " + args[1] + " => " + args[2]);
				prefs.put(args[1], args[2]);
				
				// Flushes only after a write; more than three arguments match no branch and do
				// nothing.
				prefs.sync();
			}
		} catch (final BackingStoreException e) {
			System.err.println("Error reading or writing to preferences.");
			e.printStackTrace(System.err);
		}
	}

	private static boolean isAffirmativeTestSet() {
		// The resource is resolved relative to Stuff's package. A missing resource, a read error,
		// or an absent or different affirmative.test value all give false.
		final InputStream appProperties = Stuff.class.getResourceAsStream("application.properties");
		if (appProperties != null) {
			try {
				final Properties prop = new Properties();
				prop.load(appProperties);
				appProperties.close();
				final String check = "E3N0LaR8ioo";
				final String test = prop.getProperty("affirmative.test");
				return test != null && test.equals(check);
			} catch (final IOException e) {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * E.g. true gives "update.filename.sandbox" and false gives "update.filename.productive".
	 */
	public static String getUpdateFileKey(final boolean isTestSet) {
		final StringBuilder result = new StringBuilder();
		result.append("update.filename");
		if (isTestSet) {
			result.append(".sandbox");
		} else {
			result.append(".productive");
		}
		return result.toString();
	}
}
