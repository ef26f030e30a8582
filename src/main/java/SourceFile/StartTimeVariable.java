/*
 * Column "KlopsStartTime" carrying the date-time stored as date1 on the participation's group.
 * valueFor formats it as text, and prepareExport parses it back into the import record. It writes
 * no syntax or description, and unlike the other fixed columns it reports producesColumn true.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.Date;
import java.util.List;

public class StartTimeVariable extends ExportColumn{

	protected StartTimeVariable()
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
        return "KlopsStartTime";
    }

    @Override
    protected String getNote()
    {
        return null;
    }

    @Override
    public String valueFor(SurveyParticipation sp,DataSourceType type, final ModelHolder subject)
    {
    	// Without a start date the value is null rather than an empty string.
    	if(sp.getGroup().getDate1() == null)
    		return null;
    	else
    		return Stuff.formatDateTime(sp.getGroup().getDate1());
    }
    
    @Override
    protected boolean producesColumn(){return true;}
    
    @Override
    public void prepareExport(final ImportRecord record,final String value,final Course course, final Person subject)
    {
    	Date date = null;
    	// A null value leaves the date null, so setDate is called in every case, with null meaning
    	// no start time.
    	if(value != null)
    		date = Stuff.parseDateTime(value);
    	
    	record.setDate(date);
	}
	
}
