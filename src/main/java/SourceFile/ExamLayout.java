/*
 * Lists the exam layouts, each with a numeric code and a localized label. The codes are neither in
 * declaration order (MATRIX is 3, FIXED is 2) nor gap-free (PDF_FORM is 6), so conversions must
 * use fromCode and getCode, not ordinals.
 */
package SourceFile;

public enum ExamLayout {
	INTEGRATED(0, Messages.getString("examlook.integrated.questionnaires")),
	SPLIT(1, Messages.getString("examlook.split.answer.sheets")),
	MATRIX(3, Messages.getString("examlook.matrix.answer.sheet")),
	FIXED(2, Messages.getString("examlook.fixed.answer.sheet")),
	PDF_FORM(6, Messages.getString("examlook.integrated.pdfform"));

	/**
	 * Standard-Layout
	 */
	public static int defaultLayout = MATRIX.getCode();

	/**
	 * defaultLayout above is a plain static int set to MATRIX's code 3 and is not final.
	 */
	private int code;
	private String label;

	ExamLayout(int code2, String label2) {
		this.code = code2;
		this.label = label2;
	}

	/**
	 * Returns null for codes that no constant has, such as 4 or 5.
	 */
	public static ExamLayout fromCode(int c) {
		for (ExamLayout b : values()) {
			if (b.code == c) {
				return b;
			}
		}
		return null;
	}

	public int getCode() {
		return code;
	}

	@Override
	public String toString() {
		return label;
	}
}
