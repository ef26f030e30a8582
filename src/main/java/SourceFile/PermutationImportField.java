/*
 * Validates an imported permutation cell against the exam model's permutation labels and stores
 * the matching label on the participant. For a course, the value shown is its
 * KLAUS_PERMUTATION_NUM extended attribute. A blank cell clears the permutation. An unknown value
 * returns an error message and leaves the participant unchanged.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;
import java.util.Map;

class PermutationImportField extends ImportColumn<Course, ImportParticipant>{

	public String getPermutationValue(Course c) {
		return c.getExtAtt(EvaluationOption.KLAUS_PERMUTATION_NUM);
	}

	public String parsePermutation(String value, ImportParticipant participant, List<ImportParticipant> allValues) {

		
		// When this yields null, no lookup is done and the permutation is set to null with no
		// error.
		String s = Stuff.emptyToNull(value, true);
		if(s != null) {
		    Map<String, Integer> permutationLabels = KlausApplication.getExamModel().getPermutationLabels();
		    if(permutationLabels.isEmpty()) {
		    	return Messages.getString("klausimportparticipantswizard.er.no.permutation", s);
		    }else {
		    	// An exact label match is tried before the number fallback, so a label that looks
		    	// like a number keeps its own meaning.
		    	Integer permutation = permutationLabels.get(s);
		    	if(permutation == null) {
		    		// a numeric value is taken as the 1-based permutation index
		    		int index = Stuff.toInt(s);
		    		if(index > 0) {
		    			index--;
		    			// Searches for the label whose index equals the 0-based index. For
		    			// example, "2" with labels {A:0, B:1} turns into index 1 and s becomes
		    			// "B". If several labels share an index, the last one visited wins.
		    			for(String label : permutationLabels.keySet()) {
			    			if(permutationLabels.get(label).equals(index)) {
			    				s = label;
			    				permutation = index;
			    			}
			    		}
		    		}
		    	}
		    	if(permutation == null) {
		    		return Messages.getString("klausimportparticipantswizard.er.no.permutation", s);
		    	}
		    }
		}
		// Stores the resolved label, not the raw cell text.
		participant.setPermutation(s);
		return null;
	}
	

	public String getPermutationText(ImportParticipant participant) {
		return participant.getPermutation();
	}

	@Override
	public String getTitle() {
		return Messages.getString("participants.permutation");
	}

	@Override
	public String formatValue(ImportParticipant obj) {
		return getPermutationText(obj);
	}

	@Override
	public String validate(String str, ImportParticipant context, List<ImportParticipant> allValues) {
		return parsePermutation(str, context, allValues);
	}
	
	@Override
	public String formatSource(Course o) {
		return getPermutationValue(o);
	}

}
