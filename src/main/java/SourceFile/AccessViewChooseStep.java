/*
 * Wizard step where the user picks the course or courses whose participants get the mail.
 * Multi-course projects show a list for choosing several courses, others a combo box for one.
 * Validation checks that a choice exists and, unless the selection is custom, that the chosen
 * courses have matching participants. getAction stores the choice in the shared data.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class AccessViewChooseStep extends WizardStep<AccessEmailData> {
    ValueComboBox<Course> participantTable;
    SelectableList<Course> vaSelector;

    public AccessViewChooseStep() {
        // Only one of the two widgets is created, chosen by the project option at this point;
        // later methods re-read the option and use the widget it names.
        if (usesVaSelector()) {
            this.vaSelector = AssignmentPanels.createSortedGroupPanel();
        } else {
            participantTable = new AccessViewParticipantList(this);
        }
    }

    private boolean usesVaSelector() {
        return Application.getDatabase().getOptions().isMultiCourse();
    }

    @Override
    public String getTitle() {
        if (usesVaSelector()) {
            return Stuff.messageWithVariable("questorpro.accessview.choose.va", "va", Course.getTermNamePlural());
        }
        return Stuff.messageWithVariable("questorpro.accessview.choose.va", "va", Course.getTermName());
    }

    @Override
    public Component createComponent() {
        if (usesVaSelector()) {
            updateSelectionLists();
            return vaSelector;
        }
        participantTable.refresh();
        return participantTable;
    }

    @Override
    public String getErrorMessage2() {
        // && binds tighter than ||, so this reads: nothing selected in the list when multi-course,
        // or no combo value otherwise.
        if (usesVaSelector() && vaSelector.getSelectedItems().isEmpty()
                || !usesVaSelector() && participantTable.getValue() == null) {
            return Stuff.messageWithVariable("questorpro.accessview.error.no.va", "va", Course.getTermNamePlural());
        }

        if (hasMissingParticipants()) {
            return Messages.getString("questorpro.accessview.error.no.pa");
        }

        return null;
    }

    @Override
    public ActionTask getAction() {
        if (usesVaSelector()) {
            data.vaList = vaSelector.getSelectedItems();
        } else {
            data.va = participantTable.getValue();
        }
        // Returning null starts no task; the choice is only stored.
        return null;
    }

    private boolean hasMissingParticipants() {
        // Custom selections are not checked here, since their participants are not taken from the
        // course filter.
        return data.answerState != ParticipantSelection.CUSTOM && getSelectedParticipants().isEmpty();
    }

    private List<Participant> getSelectedParticipants() {
        if (usesVaSelector()) {
            // Participants in more than one selected course may appear several times; only
            // emptiness is used.
            List<Participant> participants = new ArrayList<>();
            for (Course selectedSurvey : vaSelector.getSelectedItems()) {
                participants.addAll(Participant.getByFilter(selectedSurvey, data.answerState));
            }
            return participants;
        }
        return Participant.getByFilter(participantTable.getValue(), data.answerState);
	}

    private void updateSelectionLists() {
        final List<Course> selection = vaSelector.getSelectedItems();
        final List<Course> availableVAs = Application.getDatabase().getCourses();
        // Selected courses are removed from the available ones so each shows in one list only, and
        // the earlier selection survives re-entering the step.
        availableVAs.removeAll(selection);
        vaSelector.setAvailableItems(availableVAs);
        vaSelector.setSelectedItems(selection);
    }
}
