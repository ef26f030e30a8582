/*
 * Clears the raw data cache of each selected course in turn, reporting progress per course, and
 * can be checked to need at least one course with scan data.
 */
package SourceFile;

import java.util.List;

class ClearScanDataTask extends ParameterizedAction {

    /**
     * Only the list is kept; the dialog argument is not stored.
     */
    public ClearScanDataTask(ClearScanDataAction dialog, List value) {
        this.value = value;
    }

    @Override
    public String getDescription() {
        return "Scan-Dateien aus Datenbank löschen";
    }

    @Override
    public void execute() {
        int cnt = 0;
        int max = ((List<?>) value).size();
        for (Course c : (List<Course>) value) {
        	// cnt is reported before it is incremented, so with three courses the steps are 0, 1
        	// and 2 of 3.
        	fireProgress(cnt++,  max,  "Scan-Dateien aus Datenbank löschen", 
        			"Lösche für " + Course.getTermName() + " " + c.toString());
        	c.clearRawDataCache();
        }
    }

    @Override
    public String getName() {
        return "Scan-Dateien aus Datenbank löschen";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    public String checkScanFiles(List<Course> courses) {
    	for(Course c: courses) {
    		if(c.countRawDataLines() > 0)
    			return null;
    	}
    	return "Für keine der gewählten " + Course.getTermNamePlural() + " sind Scan-Dateien gespeichert";
    }
    
    @Override
    public String check(Object value) {
        return checkScanFiles((List<Course>) value);
    }
}
