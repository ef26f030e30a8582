/*
 * Action that starts the categories-mode gate import for the whole current project. execute loads
 * all participants and then opens a CategoryGateImport wizard. check returns a refusal message
 * when respondents are of an anonymous subtype or no course in the project has printed paper
 * forms, and null otherwise.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.util.List;

/**
 * Aktion zum Erfassen des Bogeneingangs aus einer Datei mit Barcodes.
 */
public class GateImportAction extends ParameterizedAction {

	@Override
	public String getDescription(){
		return "Bogeneingang aus Datei erfassen";
	}
	
	@Override
	public String getName(){
		return "Bogeneingang aus Datei erfassen";
	}
	
	@Override
	public String getImageIconName(){
		return "tb_gather_input_from_data";
	}
	
	@Override
	public void execute(){
		Evaluation project = Application.getDatabase();
		// Participants are loaded, with this action passed along, before the wizard opens.
		Participant.loadAllParticipants(project, this, 0, 100);
		ActionRunner.execute(new CategoryGateImport(project));
	}
	
	@Override
	public DuplexMode progressDialogLevel(){
		return DuplexMode.INDETERM;
	}
	
	public String checkSelection(List<Course> surveys) {
		Evaluation project = Application.getDatabase();
		if(project.getParticipantType().isAnonymousSubtype()){
			return "Die Bogeneingangserfassung steht bei anonymen Befragten nicht zur Verfügung";
		}
		// One course with printed papers anywhere in the project is enough to allow the action.
		for(Course course : project.getSurveys()){
			if(course.hasPrintedPapers()){
				return null;
			}
		}
		return "Im aktuellen Projekt sind noch keine Papierbögen gedruckt";
	}

	@Override
	public String check(Object value) {
		return checkSelection((List<Course>)value);
	}
}
