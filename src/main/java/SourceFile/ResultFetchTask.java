/*
 * Adapts KlopsRawDataImportTask to result data fetched for an online exam. setRawData hands the
 * server's text to the inherited setText, and the getters report the inherited error lines, error
 * messages and counts.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Imports the raw data of the online exam, as the server returns them (the KLOPS CSV text, one
 * line per participant, led by the participant's token), into the exam's participants.
 */
public class ResultFetchTask extends KlopsRawDataImportTask {

    /**
     * @param participants the participants whose results may be fetched
     */
    public ResultFetchTask(List<Course> participants) {
        super(participants);
    }

    /**
     * Sets the CSV text that the server returned as "rawdata".
     */
    public void setRawData(String rawData) {
        setText(rawData);
    }

    /**
     * Builds the combined list on every call, so the count is the number of error lines plus the
     * number of error messages.
     */
    public int getErrorCount() {
        return getErrors().size();
    }

    /**
     * Returns the lines that could not be imported, then the other import messages.
     */
    public List<String> getErrors() {
        List<String> errors = new ArrayList<>(getErrorLines());
        errors.addAll(getErrorMessages());
        return errors;
    }

    /**
     * Returns the number of imported records by participant id; one entry per participant with
     * results.
     */
    public Map<String, Integer> getResults() {
        return getCounts();
    }
}
