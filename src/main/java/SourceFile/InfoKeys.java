/*
 * Builds both key lists once, during static initialisation, from HelpPages. The unit keys are the
 * login pages followed by the public pages, and the root keys reuse the home pages array itself.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Page keys under which the portal shows information boxes: the pages of every unit, and the
 * portal's home page, which belongs to the root unit alone. The help boxes of the same pages are
 * kept under "&lt;page&gt;_help", see {@link HelpPages#getHelpKeys()}.
 */
public final class InfoKeys {

	public static final String[] UNIT_INFO_KEYS = buildUnitInfoKeys();
	/**
	 * This is the same array object as HelpPages.homePages, so a change to its elements shows in
	 * both.
	 */
	public static final String[] ROOT_INFO_KEYS = HelpPages.homePages;

	private InfoKeys() {
	}

	private static String[] buildUnitInfoKeys() {
		List<String> keys = new ArrayList<>(Arrays.asList(HelpPages.loginPages));
		keys.addAll(Arrays.asList(HelpPages.publicPages));
		return keys.toArray(new String[0]);
	}
}
