/*
 * Combo box of result formats that starts on the format stored under the results.doctype config
 * key and can write the current choice back there. The no-argument constructor offers the
 * mergeable formats with no change listener.
 */
package SourceFile;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class DocTypeComboBox extends AutoSizeComboBox {

	public DocTypeComboBox() {
		this(null, ResultFormat.MERGEABLE);
	}

	public DocTypeComboBox(ValueChangeListener context, Collection<ResultFormat> documentTypes) {
		super(context);

		appendItems(documentTypes, true);

		// Restores the last saved choice by mapping the stored int code back to a format;
		// saveSelectedDocType stores getCode of the selection under the same key.
		setSelectedItem(ResultFormat.fromCode(Config.getInt("results.doctype")));
	}

	@NotNull
	public ResultFormat calculateWidth() {
		return (ResultFormat) super.getSelectedItem();
	}

	public void saveSelectedDocType() {
		Config.setInt("results.doctype", calculateWidth().getCode());
	}

	/**
	 * Returns the selection typed as ResultFormat; calculateWidth calls super.getSelectedItem, so
	 * the two methods don't recurse into each other.
	 */
	@Override
	@NotNull
	public Object getSelectedItem() {
		return calculateWidth();
	}
}
