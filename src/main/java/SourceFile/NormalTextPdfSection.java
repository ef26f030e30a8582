/*
 * Questionnaire task that switches the given renderer to normal output mode and names files with
 * ResultFileNameBuilder.
 */
package SourceFile;

public class NormalTextPdfSection extends PermutationQuestionnaireTask
{

	public NormalTextPdfSection(CoverPageBase paperRenderer)
	{
		super(paperRenderer);
		paperRenderer.setOutputMode(OutputMode.NORMAL);
	}

	@Override
	FileNameBuilder createNamer(String outputPath)
	{
		return new ResultFileNameBuilder(outputPath);
	}

}
