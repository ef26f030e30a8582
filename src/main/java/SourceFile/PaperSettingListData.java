package SourceFile;

import java.util.List;

/**
 * Supplies the paper settings that a {@link PaperSettingListModel} shows, read anew on each call.
 */
public interface PaperSettingListData {
	/**
	 * Returns the settings to list, in list order.
	 */
	List<PaperSettings2> loadSettings();
}
