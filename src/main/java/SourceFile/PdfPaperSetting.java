/*
 * An integer setting whose isApplicable always returns false, regardless of its arguments.
 */
package SourceFile;

class PdfPaperSetting extends IntSetting {
	PdfPaperSetting(String key, String name, int szDefault, String hint,
			RowCondition rc) {
		super(key, name, szDefault, hint, rc);
	}

	@Override
	public boolean isApplicable() {
		return false;
	}
}
