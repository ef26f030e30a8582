/*
 * Mass-change dialog for the participants view, built from the change operations it is given; the
 * details and the action text show the same tooltip message.
 */
package SourceFile;

class ParticipantPropertiesAction extends MassChangeDialog<Course> {

    final ParticipantsView owner;

    ParticipantPropertiesAction(ParticipantsView owner, MassChangeOperation... actions) {
        super(actions);
        this.owner = owner;
    }

    @Override
    public String getDetails() {
        return Messages.getString("participantsview.tooltip.text");
    }

    @Override
    public String getActionText() {
        return Messages.getString("participantsview.tooltip.text");
    }
}
