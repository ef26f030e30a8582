package SourceFile;

/**
 * Source for a paper setting.
 */
public interface PaperSettingSource {
	/**
	 * Returns the paper setting the source is offering.
	 */
	public PaperSettings2 getSetting();
}
