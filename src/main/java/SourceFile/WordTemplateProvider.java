/*
 * Supplies the bundled Word evaluation template as a binary value. The same file is returned for
 * any evaluation, including null, and any language.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.io.File;

import org.jetbrains.annotations.Nullable;

class WordTemplateProvider extends BinaryValueProvider
{
	@Override
	public File getFile(@Nullable Evaluation evaluation, Language language)
	{
		return Stuff.getResourceFile("Auswertungsvorlage.docx");
	}

	@Override
	public String getFileName(@Nullable Evaluation evaluation, Language language)
	{
		// Returns the Word document MIME type string for every evaluation and language.
		return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
	}
}
