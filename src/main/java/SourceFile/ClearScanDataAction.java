/*
 * A dialog that previews which courses have stored scan files and how many, then hands the same
 * course list to a ClearScanDataTask that does the deleting. check enables the dialog only when at
 * least one selected course has raw data lines. createContent must run before doAction, which
 * fills the label and text area created there.
 */
package SourceFile;

import java.util.List;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class ClearScanDataAction extends DataDialog {

    private static final Logger logger = Logger.getLogger(ClearScanDataAction.class.getName());
    private TextArea resultArea;
    private JLabel headerLabel;

    public ClearScanDataAction() {
        super("Scan-Dateien aus Datenbank löschen");
    }

    @Override
    public JComponent createContent() {
        // Single column: heading, label and text area stack vertically.
        MigPanel p = new MigPanel(new LC().wrapAfter(1).fill());
        SwingHelpers.addHeading(p, "Scan-Dateien aus Datenbank löschen");
        headerLabel = ComponentFactory.createLabel();
        p.add(headerLabel);
        resultArea = ComponentFactory.createTextArea((ValueChangeListener) null);
        resultArea.setEditable(false);
        // grow and push let the scroll pane take all space left in the dialog.
        p.add(ComponentFactory.createScrollPane(resultArea), new CC().grow().push());
        return p;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public ActionTask getAction() {
        // A new task is built on each call, bound to the list selected at that moment.
        return new ClearScanDataTask(this, (List) value);
    }

    @Override
    public String getName() {
        return "Scan-Dateien aus Datenbank löschen";
    }

    @Override
    public String getImageIconName() {
        return "tb_clear_scan_data";
    }

    @Override
    public void doAction() {
        // Rebuilds the preview from scratch on each call, so an earlier selection does not linger.
        headerLabel.setText("Für folgende " + Course.getTermNamePlural() + " werden Scan-Dateien gelöscht:");
        resultArea.setText("");
        for (Course course : (List<Course>) value) {
        	int cnt = course.countRawDataLines();
        	// Courses without scan files are left out of the list, e.g. counts 0, 3 and 1 yield
        	// two lines.
        	if(cnt > 0) {
        		resultArea.append(course.getName15() + ": " + cnt + " Datei(en)\n");
        	}
        }
    }

    @Override
    public String getActionText() {
        return "Scan-Dateien aus Datenbank löschen";
    }

    /**
     * Returns null as soon as one course has raw data lines; an empty list gets the message.
     */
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
