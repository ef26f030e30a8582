/*
 * Three test PDF files, each constant holding its file name, which getValue returns.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public enum TestPdfFile {
	ONE_PDF("one.pdf"),
	TWO_PDF("two.pdf"),
	SPLIT_PDF("split.pdf");

	private String fileName;

	private TestPdfFile(@NonNls String name) {
		this.fileName = name;
	}

	public String getValue() {
		return fileName;
	}

}
