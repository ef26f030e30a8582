/*
 * A delimiter and encoding panel whose preference keys are qualified through the owning panel's
 * prefixedKey.
 */
package SourceFile;

class EncodingSelector
		extends
			CsvDelimiterPanel {

	/**
	 * owner
	 */
	final ColumnAssignPanel<?, ?, ?> owner;


	EncodingSelector(ColumnAssignPanel<?, ?, ?> owner) {
		super();
		this.owner = owner;
	}


	@Override
	protected String toPreferenceKey(String key) {
		return owner.prefixedKey(key);
	}
}
