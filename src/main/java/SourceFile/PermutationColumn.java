/*
 * Table column showing each row's exam variant label, taken by parsing the course's
 * permutation-number attribute and asking the exam model for that number's label.
 */
package SourceFile;

import java.util.logging.Level;

class PermutationColumn extends TableColumn2 {
	final GroupTableModel model;

	PermutationColumn(final GroupTableModel model) {
		super();
		this.model = model;
	}

	public String getPermutationName(final int rowIndex) {
		int permutationNum = 0;

		try {
			// A missing or non-numeric attribute makes parseInt throw; the error is logged and
			// number 0 is kept, so the label for 0 is shown.
			permutationNum = Integer.parseInt(model.getRow(rowIndex).getExtAtt(EvaluationOption.KLAUS_PERMUTATION_NUM));
		} catch (NumberFormatException e1) {
			GroupAssignmentDialog.LOG.log(Level.SEVERE, "Can't parse permutation String", e1);
		}

		return KlausApplication.getExamModel().getPermutationLabel(permutationNum);
	}

	@Override
	public String getName3() {
		return "Variante";
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public Object getValue(final int rowIndex) {
		return getPermutationName(rowIndex);
	}
}
