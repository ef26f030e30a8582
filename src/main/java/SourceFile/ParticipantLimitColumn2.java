/*
 * Survey table column showing, per wave, the real participant count for non-anonymous participants
 * and the superclass's value for anonymous ones. Only anonymous participants allow editing:
 * isEditable and setValue both check the participant type, so the two must stay in step.
 */
package SourceFile;

/**
 * Column for the participant limit of a wave.
 *
 */
public class ParticipantLimitColumn2 extends AbstractCountColumn {

    final SurveyTableModel model;

    public ParticipantLimitColumn2(SurveyTableModel model) {
        // The superclass flag is true when the survey type requires assignment or the participant
        // type is an anonymous subtype.
        super(model, Application.getDatabase().getSurveyType().requiresAssignment() || Application.getDatabase().getParticipantType().isAnonymousSubtype());
        this.model = model;
    }


    @Override
    public String getName3() {
        // The header changes when the database has a participant limit.
        if (Application.getDatabase().hasParticipantLimit()) {
            return "Teilnahmebegrenzung";
        }
        return super.getName3();
    }

    /**
     * The participant count of the wave unless the participants are anonymous
     */
    @Override
    public Integer getValue(int row) {
        // For non-anonymous participants this shows the real participant count instead of a stored
        // limit.
        Course c = model.getRowItem(row);
        // This check uses the row's own evaluation, while setValue and isEditable ask the current
        // database.
        if (!c.getEvaluation().getParticipantType().isAnonymousSubtype()) {
            return c.getParticipantCount();
        }
        return super.getValue(row);
    }

    @Override
    public void setValue(Integer newTargetValue, int row) {
        // Writing is only allowed for anonymous participants; any other case throws, matching
        // isEditable.
        if (!Application.getDatabase().getParticipantType().isAnonymousSubtype()) {
            throw new IllegalStateException("Setting this value is only allowed with anonymous participants!");
        }
        super.setValue(newTargetValue, row);
    }

    @Override
    public boolean isEditable() {
        return super.isEditable() && Application.getDatabase().getParticipantType().isAnonymousSubtype();
    }

    @Override
    public void setRowValue(Object value, int row) {
        // The cast accepts an Integer or null; any other value throws a ClassCastException.
        setValue((Integer) value, row);
    }

}
