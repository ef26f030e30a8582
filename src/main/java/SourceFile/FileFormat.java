/*
 * Lists the two supported import file formats, each shown to users through its German description.
 */
package SourceFile;

public enum FileFormat {
	CSV("Text dateien im CSV-Format"), XLSX("Excel dateien im XLSX-Format");

	private final String label;

	FileFormat(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
