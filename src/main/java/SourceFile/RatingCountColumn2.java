/*
 * Table column whose cells are Integer counts, read for the stored ResponseCountType from the
 * model's project at each row. The same kind picks the header title, and the default width is 20.
 */
package SourceFile;

/**
 * Rating count column for one response kind. The boolean flag controls only whether the column can
 * be resized.
 */
class RatingCountColumn2 extends TableColumn2<Integer> {

	private final ResponseCountType ratingKind;
	private final boolean online;
	final ProjectsTableModel model;

	public RatingCountColumn2(ProjectsTableModel model, boolean online, ResponseCountType kind) {
		this.model = model;
		this.online = online;
		this.ratingKind = kind;
	}

	@Override
	public String getName3() {
		switch (ratingKind) {
		case ALL:
			return "Bewertungen";
		case ONLINE:
			return "Online-Bewertungen";
		case PAPER:
			return "Papier-Bewertungen";
		case STRAY_PAPER:
			return "Einzelseiten";
		// EXTERN has no title, so it falls through to the IllegalStateException. Do not create
		// this column with EXTERN.
		case EXTERN:
			break;
		}
		throw new IllegalStateException();
	}

	@Override
	protected Class<Integer> getType() {
		return Integer.class;
	}

	public Integer getRatingCount(int row) {
		// The row is passed to projectAt as given, so it must be a row index of this model.
		return model.projectAt(row).getRatingCount(ratingKind);
	}

	@Override
	public int getDefaultWidth() {
		return 20;
	}

	@Override
	protected boolean isResizable() {
		return online;
	}

	@Override
	public Integer getValue(int rowIndex) {
		return getRatingCount(rowIndex);
	}
}
