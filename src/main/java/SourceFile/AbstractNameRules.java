/*
 * Holds the pattern of characters a name must not contain (space, comma, both square brackets and
 * '#') and a static set of names.
 */
package SourceFile;

import java.util.HashSet;
import java.util.regex.Pattern;

abstract class AbstractNameRules {

	/**
	 * forbidden characters: ' ', ',', '[', ']', '#'
	 */
	public static final Pattern INVALID_CHARS = Pattern.compile("[ ,\\[\\]#]");

	private static HashSet<String> names = new HashSet<String>();

}
