/*
 * Read-only integer column for the projects table that shows, for each row, the number of uploaded
 * image files reported by that row's project.
 */
package SourceFile;

class UploadedImagesColumn extends TableColumn2<Integer> {
	final ProjectsTableModel model;

	UploadedImagesColumn(ProjectsTableModel model) {
		this.model = model;
	}

	@Override
	public String getName3() {
		return "Hochgeladene Bilddateien";
	}

	@Override
	protected Class<Integer> getType() {
		return Integer.class;
	}

	/**
	 * Nothing is cached here; each call asks the project at that row again through
	 * countUploadedImages.
	 */
	public Integer getUploadedImageCount(int row) {
		Evaluation database = model.projectAt(row);
		return database.countUploadedImages();
	}

	@Override
	public int getDefaultWidth() {
		return 20;
	}

	@Override
	public Integer getValue(int rowIndex) {
		return getUploadedImageCount(rowIndex);
	}
}
