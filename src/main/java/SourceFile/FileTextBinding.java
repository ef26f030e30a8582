/*
 * Connects a FileSearchModel to a text component through FilteredList.
 */
package SourceFile;

import java.io.File;

import javax.swing.text.JTextComponent;

public class FileTextBinding extends FilteredList<File> {

	public FileTextBinding(FileSearchModel model, JTextComponent field) {
		super(model, field);
	}
}
