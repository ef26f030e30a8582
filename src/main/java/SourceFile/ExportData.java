/*
 * Mutable model shared by the export wizard's steps. Each step writes its own field: type,
 * per-course participant lists, columns, directory or file name. The CSV characters and encoding
 * arrive through the listener callbacks, and ExportDataWizard.getAction reads all the fields at
 * the end.
 */
package SourceFile;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ExportData implements WizardModel, CharPairListener, ItemListener2, StringListener
{
	ParticipantSelection exportType;

	HashMap<Course, List<Participant>> itemsByParticipant;
	List<ImportColumn<Participant, ActionKind>> selectedItems;

	File exportDir;

	char separator;
	char quoteChar;
	TextEncoding format;
	String fileName;

	@Override
	public void setCsvChars(char separator, char quoteChar)
	{
		this.separator = separator;
		this.quoteChar = quoteChar;
	}

	@Override
	public void setFormat(TextEncoding format)
	{
		this.format = format;
	}

    @Override
    public void setFileName(String s)
    {
        fileName = s;
    }
}
