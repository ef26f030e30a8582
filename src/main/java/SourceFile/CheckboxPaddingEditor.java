/*
 * Exposes the protected two-argument constructor of ColumnRatioChooser, so callers can build the
 * chooser with or without a default choice. All of its behaviour and labels come from the parent.
 */
package SourceFile;

/**
 * Edits the default column ratio of the paper format, the position of the column divider in
 * front of the answer check boxes ({@link PaperSettings2#getColumnDividerPosition()}).
 */
public class CheckboxPaddingEditor extends ColumnRatioChooser {

	/**
	 * @param withDefault whether the default may be chosen instead of an own ratio
	 * @param listener    hears the changes, or null
	 */
	public CheckboxPaddingEditor(boolean withDefault, ValueChangeListener listener) {
		super(withDefault, listener);
	}
}
