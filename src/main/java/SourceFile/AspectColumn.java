/*
 * Column of the guide table that returns, for a row index, the aspect text of that record in the
 * shared GuideTableModel, with a String type and a message-bundle header.
 */
package SourceFile;

class AspectColumn extends TableColumn2 {

	final GuideTableModel model;

	AspectColumn(GuideTableModel model) {
		this.model = model;
	}

	public String getAspectName(int row) {
		return model.getRecord(row).getAspect();
	}

	@Override
	public String getName3() {
		return Messages.getString("leitfaden.table.model.aspectname");
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public Object getValue(int row) {
		return getAspectName(row);
	}

}
