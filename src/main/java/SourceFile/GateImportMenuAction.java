/*
 * Action that starts the gate import for exactly one selected course through PaperGateImport,
 * which refuses categories-mode projects. checkSelection returns a message for anonymous
 * respondents, an empty or multiple selection, or a course without printed papers, and null when
 * the action may run.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.util.List;

public class GateImportMenuAction extends ParameterizedAction {

	@Override
	public String getDescription(){
		return "Bogeneingang aus Datei erfassen";
	}
	
	@Override
	public String getName(){
		return "Bogeneingang aus Datei erfassen";
	}
	
	
	@Override
	public void execute(){
		// Takes the first entry, so it relies on checkSelection having allowed exactly one course.
		Course survey = ((List<Course>)value).get(0);
		Participant.loadAllParticipants(survey.getEvaluation(), this, 0, 100);
		ActionRunner.execute(new PaperGateImport(survey));
	}
	
	@Override
	public DuplexMode progressDialogLevel(){
		return DuplexMode.INDETERM;
	}

	public String checkSelection(List<Course> surveys) {
		if(Application.getDatabase().getParticipantType().isAnonymous()){
			return "Die Bogeneingangserfassung steht bei anonymen Befragten nicht zur Verfügung";
		}
		if(surveys.isEmpty()){
			return "Nichts gewählt";
		}
		if(surveys.size()>1){
			return "Es darf nur genau 1 "+Course.getSingularLabel()+" gewählt sein";
		}
		if(!surveys.get(0).hasPrintedPapers()){
			return "Für die gewählte "+Course.getSingularLabel()+" sind keine Papierbögen gedruckt";
		}
		return null;
	}

	@Override
	public String check(Object value) {
		return checkSelection((List<Course>)value);
	}

}
