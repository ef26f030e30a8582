/*
 * Column of the raw data table that shows a record's submit time as a SortKey, pairing a date with
 * the placeholder for unknown. Paper and external records keep their raw timestamp. Online records
 * have it reduced to the resolution given by the submitTime portal setting, which is read from the
 * database on each call.
 */
package SourceFile;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Displays the submit time by dates.
 */
public class DateColumn2 extends TableColumn2 {
    
    private final String title;
    
    final RawDataTableModel model;
    
    public DateColumn2(RawDataTableModel model, String title) {
        this.model = model;
        this.title = title;
    }
    
    public SortKey getValue71(int i) {
        SurveyParticipation row = this.model.getRow(i);
        Timestamp timestamp = row.getTimeRep();
        if (row.isPaper() || row.isExtern())
            // Paper and external records show their raw timestamp
            return new SortKey(timestamp, "<unbekannt>");
        TimeResolution resolution = PortalSettings.submitTime.getEnum((TextStore) Application.getDatabase());
        // A missing timestamp and the resolution NONE both give a SortKey with a null date, so no
        // time is shown.
        if (timestamp==null || resolution.equals(TimeResolution.NONE)) 
            return new SortKey((Date) null, "<unbekannt>");
        Date date = resolution.truncateToDate(timestamp.getTime());
        return new SortKey(date, "<unbekannt>");
    }
    
    @Override
    public String getName3() { return this.title; }

    @Override
    protected Class<SortKey> getType() { return SortKey.class; }

    @Override
    public Object getValue(int i) { return getValue71(i); }
    
}
