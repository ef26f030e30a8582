/*
 * Loads the periods (semesters) that fall in a time window from the "Period" entity set into a
 * PeriodHolder. The holder has to be set with setHolder or setData before execute, because
 * prepareData replaces its list and storeRows appends each row as a Period. The window is narrower
 * in normal use and wider when SwingHelpers reports that dialogs are suppressed.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.olingo.client.api.domain.ClientProperty;
import org.apache.olingo.client.api.uri.QueryOption;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class PeriodLoadTask extends DataLoadTask {

	public PeriodLoadTask(ProgressReporter2 monitor) {
		super(monitor);
	}

    /**
     * Same as {@link #setData(PeriodHolder)}: the holder that receives the loaded periods.
     */
    public void setHolder(PeriodHolder holder) {
        setData(holder);
    }

    @Override
    protected void storeRows(List<Map<String, ClientProperty>> data) {
        for (Map<String, ClientProperty> row : data) {
            // Appends to the list that prepareData created; rows from every page end up in the
            // same list.
            this.data.periods.add(new Period(row));
        }
    }

    @Override
    void prepareData(PeriodHolder payload) {
        payload.periods = new ArrayList<>();
    }

    @NonNls
    @NotNull
    @Override
    protected String getEntitySetName() {
        return "Period";
    }

    @NotNull
    @Override
    protected LinkedHashMap<QueryOption, String> buildQuery(List<String> ids) {
        // The window starts 2 years before the calendar's date, or 5 when dialogs are suppressed,
        // and the second add measures from that start, so the window ends 2 or 5 years after the
        // calendar's date. Both bounds are strict, so a period starting exactly on begin or ending
        // exactly on end is left out.
        final Calendar start = Stuff.createCalendar(5);
        //go some years in the past
        start.add(Calendar.YEAR, SwingHelpers.getSuppressDialogs() ? -5 : -2);
        final Date begin = start.getTime();
        start.add(Calendar.YEAR, SwingHelpers.getSuppressDialogs() ? 10 : 4);
        final Date end = start.getTime();

        final LinkedHashMap<QueryOption, String> filterForSemesters = new LinkedHashMap<>();
        filterForSemesters.put(QueryOption.SELECT, "PeriodId,PeriodName,PeriodStart,PeriodEnd");
        filterForSemesters.put(QueryOption.FILTER, "PeriodStart gt " + Stuff.formatIsoDate(begin) + " and PeriodEnd lt " + Stuff.formatIsoDate(end));
        return filterForSemesters;
    }

    @NotNull
    @Override
    protected String getLoadingMessage() {
        return "Lade Semesterdaten";
    }

	@Override
	public String getName() {
		return "Semesterdaten laden";
	}

}
