/*
 * Clears the input capture of the selected courses: parked participants are deleted for the
 * surveys first, then the cached counts and participants are reset, and finally the views are
 * reloaded so they read the changed data.
 */
package SourceFile;

import java.util.List;

public class ClearInputCaptureAction extends ParameterizedAction {

    @Override
    public String getName() {
        return "Eingangserfassung löschen";
    }

    @Override
    public String getImageIconName() {
        return "tb_clear_input";
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void execute() {
        ParkedParticipants.deleteParkedForSurveys((List) value);
        for(Course c: (List<Course>) value) {
            c.invalidateCaches();
			// Cache resets follow the delete so the reloads below do not show stale counts.
			c.getEvaluation().clearCountCache();
        }
		Participant.clearCache();
		Application.getViewCallbacks().reload();
        Application.refreshAll();
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.INDETERM;
    }

    /**
     * Returns null to allow the action, otherwise a reason worded for one or for several selected
     * courses.
     */
    public String checkSelection(List<Course> value) {
    	if(ParkedParticipants.hasSurveys(value)) {
    		return null;
    	}
    	if(value.size() > 1) {
    		return "Für die gewählten " + Course.getTermNamePlural() + " gibt es keine eingangserfassten Bögen.";
    	}
    	return "Es liegen noch keine eingangserfassten Bögen vor.";
    }
    
    @Override
    public String check(Object value) {
        return checkSelection((List<Course>) value);
    }
}
