/*
 * Column "KlopsToken" whose value is the participation's crypted id. It has no syntax, description
 * or note, and it keeps the producesColumn behaviour of the base class.
 */
package SourceFile;

import java.util.List;

public class TokenVariable extends ExportColumn{

	protected TokenVariable()
	{
		// Uses a fresh CSV exporter as formatter, with no prefix or suffix.
		super(CsvExportTask.newExporter(), "", "");	
	}
	
    @Override
    protected String describeQuestion()
    {
        return null;
    }

    @Override
    protected void writeSyntaxLine(final LineBuffer buf)
    {
    }

    @Override
    protected void writeSyntaxWithLabels(final LineBuffer buf, final List<String> valueLabels)
    {
    }

    @Override
    public String getVariableName()
    {
        return "KlopsToken";
    }

    @Override
    protected String getNote()
    {
        return null;
    }

    @Override
    public String valueFor(SurveyParticipation sp,DataSourceType type, final ModelHolder subject)
    {
    	return sp.getCryptedId();
    }
}
