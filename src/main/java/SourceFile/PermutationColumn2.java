/*
 * Editable column for the questionnaire permutation assigned to a participant. The cell shows the
 * label that KlausApplication gives. An entry is looked up in the exam's permutation map, first as
 * a label and then as a plain number, and the resulting numeric id is stored in the permutation
 * attribute. validatePermutation repeats the same lookup to produce the tooltip message.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.Map;

class PermutationColumn2 extends TableColumn2 {

	final ParticipantsTableModel table;
	
	PermutationColumn2(ParticipantsTableModel table) {
		super();
		this.table = table;
	}

	public String getValue29(final int row) {
		return KlausApplication.getPermutationLabel(table.getRow(row));
	}
	
	public void setPermutation(String permutationIdText, final int row) {
		// Blank input turns into null here and so clears the assignment.
		permutationIdText = Stuff.emptyToNull(permutationIdText, true);

		Integer permutationId = null;

		if (permutationIdText != null) {
			Map<String, Integer> map = KlausApplication.getExamModel().getPermutationMap();
			// With an empty map nothing resolves, so any entry clears the stored value.
			if(! map.isEmpty()) {
				permutationId = map.get(permutationIdText);
				// Text that is not a map key is tried as a number; "2" is stored as 2 without
				// being checked against the map's values, while "x" fails to parse and leaves the
				// id null.
				if (permutationId == null) {
					try {
						permutationId = Integer.parseInt(permutationIdText);
					} catch (NumberFormatException e) {
						//unglck
					}
				}
			}
		}
		String permutationIdString = null;
		
		if (permutationId != null) {
			permutationIdString = String.valueOf(permutationId);
		} 
		// Null is written whenever nothing resolved, so an entry that cannot be resolved removes
		// any earlier assignment instead of keeping it.
		table.getRow(row).setExtAtt(EvaluationOption.KLAUS_PERMUTATION_NUM, permutationIdString);
	}
	

	@Override
	public String getName3() {
		return Messages.getString("klausresult.tc.permutation");
	}



	@Override
	public boolean isCellEditable(final int row) {
		// Both conditions must hold: dialogs are suppressed, and the participant has no results
		// yet.
		return SwingHelpers.getSuppressDialogs()  && !table.getRow(row).hasResults();
	}
	
	
	
	/**
	 * Returns null for a blank or acceptable entry and a localized message otherwise. It follows
	 * setPermutation's lookup, so every entry it accepts is one that setPermutation stores as a
	 * non-null id.
	 */
	protected String validatePermutation(int i, String s) {
		String s2 = Stuff.emptyToNull(s, true);
		if (s2 == null) {
			return null;
		}
		else {
			Map<String, Integer> map = KlausApplication.getExamModel().getPermutationMap();
			if(map.isEmpty()) {
				return Messages.getString("klausimportparticipantswizard.er.no.permutation", s2);
			}
			
			Integer key = map.get(s2);
			if (key == null) {
				try {
					key = Integer.parseInt(s2);
				} catch (NumberFormatException e) {
					//unglck
				}
			}
			if (key == null) {
				return Messages.getString("klausimportparticipantswizard.er.no.permutation", s2);
			} else {
				return null;
			}
		}
	}

	
	@Override
	protected Class<String> getType() {
		return String.class;
	}
	
	@Override
	protected String getTooltip(final int row, final Object value) {
		return validatePermutation(row, (String) value);
	}
	
	@Override
	public void setRowValue(Object value, int row) {
		setPermutation((String) value, row);
	}
	
	@Override
	public Object getValue(int row) {
		return getValue29(row);
	}
}
