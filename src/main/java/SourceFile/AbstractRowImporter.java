/*
 * Before the preview course is shown, the row read from the application's database is copied into
 * its free attributes.
 */
package SourceFile;

/**
 * Paper preview whose preview course takes its free fields from a row read from the project, so
 * that the placeholders of those fields show on the preview.
 */
public abstract class AbstractRowImporter extends PaperPreviewAction {

	protected AbstractRowImporter() {
	}

	protected AbstractRowImporter(PaperSettingSource paperSettingSource) {
		super(paperSettingSource);
	}

	/**
	 * The values of the free fields, the first field at index 0; a null value leaves its field
	 * empty.
	 */
	abstract String[] readRow(Evaluation view);

	@Override
	protected void prepareCourse(Course paper) {
		String[] row = readRow(Application.getDatabase());
		for (int i = 0; i < row.length; i++) {
			// Free attributes are numbered from 1, so row index 0 fills attribute 1 and index 2
			// fills attribute 3; attributes past the row's length are not touched.
			paper.setFreeAttribute(i + 1, row[i]);
		}
	}
}
