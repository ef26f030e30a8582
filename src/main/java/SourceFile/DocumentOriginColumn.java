/*
 * Column that tells where each document comes from, based on its area.
 */
package SourceFile;

public class DocumentOriginColumn extends TableColumn2 {
	final DocumentsTableModel owner;

	protected DocumentOriginColumn(DocumentsTableModel owner) {
		this.owner = owner;
	}

	@Override
	public String getName3() {
		return "Herkunft";
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	public String getText(int row) {
		Area2 area = owner.documentAt(row).getArea();

		// The root area shows a fixed coordination label, the current project shows a localized
		// label, and any other area shows its own name.
		if (Area2.getRoot().equals(area)) {
			return "Koordination";
		} else if (Application.getProject().equals(area)) {
			return Messages.getString("tablemodeldocuments.thisarea", new Object[0]);
		} else {
			return area.getName6();
		}
	}

	@Override
	public Object getValue(int i) {
		return getText(i);
	}
}
