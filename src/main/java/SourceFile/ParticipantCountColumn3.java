/*
 * Adds no behavior of its own: counting, display and editing all come from AbstractCountColumn,
 * which receives the table and the editable flag.
 */
package SourceFile;

/**
 * Column of the number of participants of a wave in the survey table; the online exam table has
 * its own {@link ParticipantCountColumn}.
 */
class ParticipantCountColumn3 extends AbstractCountColumn {

	ParticipantCountColumn3(SurveyTableModel table, boolean editable) {
		super(table, editable);
	}
}
