/*
 * Export helpers: a timestamp format with minute resolution and a permission check for automatic
 * refresh.
 */
package SourceFile;

import java.text.SimpleDateFormat;

public abstract class ExportUtil {
	public final static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm");

	/**
	 * Checks the given evaluation when isRefreshBetreuerEnabled is true, and the default
	 * evaluation otherwise.
	 */
	public static boolean checkPermission (Evaluation e) {
		return StudIpSettings.studIpRefreshAuto.isAllowed( StudIpSettings.isRefreshBetreuerEnabled() ? e : Evaluation.getDefault());
	}
}
