/*
 * Lets the user choose the project's participant type: a combo box of root types and, for a root
 * type with child types, radio options for its subtypes plus a minimum-ratings spinner for
 * unmapped subtypes. onShow fills the combo box from the loaded project; each combo change runs
 * updateSubtypes to show the matching options and preselect one, then updateHint to list reasons a
 * switch may be refused. validateInput re-reads the project, runs a chain of checks against the
 * current type and, if they pass, clears anonymous participant data where needed, stores the new
 * type, refreshes the application and saves the rating. Every method works on
 * Application.getDatabase() rather than a stored project.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class ParticipantTypeDialog extends ZensusDialog {
    private static final Logger logger =
            Logger.getLogger(ParticipantTypeDialog.class.getName());

    /**
     * Built once; later calls to createContent return the same panel.
     */
    private JPanel panel;

    private AutoSizeComboBox typeComboBox;
    private JLabel descriptionLabel;

    private JLabel subtypeLabel;
    private ScrollablePanel subtypePanel;

    /**
     * Known subtypes share one ButtonGroup and anonymous subtypes another, and updateSubtypes
     * shows only one of the two sets at a time.
     */
    private RadioOption knownWMappingBox;
    private RadioOption knownNoMappingBox;
    private RadioOption knownInvisibleMappingBox;
    private RadioOption anonymousNoGroupsBox;
    private RadioOption anonymousGroupsBox;

    private JLabel knownWMappingDescription;
    private JLabel knownNoMappingDescription;
    private JLabel knownInvisibleMappingDescription;
    private JLabel anonymousNoGroupsDescription;
    private JLabel anonymousGroupsDescription;

    /**
     * Both are shown only when updateHint has produced hint text.
     */
    private JLabel hintLabel, hintText;

    /**
     * Holds the minimum-ratings spinner; shown only while the selected subtype is unmapped.
     */
    private JPanel minRatingPanel;
    private SpinnerField ratingField;

    @Override
    public String createTitle() {
        return "Art der Befragten wählen";
    }

    /**
     * Only visible options count, because the hidden group keeps its own selection from an earlier
     * root type. Known subtypes are checked before anonymous ones; the result is null when no
     * visible option is selected.
     */
    private ParticipantType getSelectedType() {
        if (knownWMappingBox.isVisible() && knownWMappingBox.isSelected())
            return ParticipantType.KNOWN_W_MAPPING;
        if (knownInvisibleMappingBox.isVisible() && knownInvisibleMappingBox.isSelected())
            return ParticipantType.KNOWN_INVISIBLE_MAPPING;
        if (knownNoMappingBox.isVisible() && knownNoMappingBox.isSelected())
            return ParticipantType.KNOWN_NO_MAPPING;
        if (anonymousNoGroupsBox.isVisible() && anonymousNoGroupsBox.isSelected())
            return ParticipantType.ANONYMOUS_NOGROUPS;
        if (anonymousGroupsBox.isVisible() && anonymousGroupsBox.isSelected())
            return ParticipantType.ANONYMOUS_GROUPS;
        return null;
    }

    /**
     * Performs the switch as well as the checks: it returns false with a message at the first
     * failing check, otherwise it changes the project. Caches are cleared first so the checks see
     * current data.
     */
    @Override
    public boolean validateInput() {
        Evaluation evaluation = Application.getDatabase();
        evaluation.clearCaches();

        SurveyType surveyType = evaluation.getSurveyType();
        ParticipantType current = evaluation.getParticipantType();

        ParticipantType selected;
        // With the subtype panel shown a subtype must be chosen; otherwise the root type from the
        // combo box is taken as it is.
        if (subtypePanel.isVisible()) {
            selected = getSelectedType();
            if (selected == null) {
                GuiFactory.showErrorDialog(
                        Messages.getString("qpnewproject.er.noparticipanttype"));
                return false;
            }
        } else {
            selected = (ParticipantType) typeComboBox.getSelectedItem();
        }

        // An unchanged type skips every check and only saves the rating.
        if (selected == current) {
            saveRating();
            return true;
        }

        // The checks run in this order: existing votes, participants present when either type is
        // anonymous, ANONYMOUS_NOGROUPS in a mode that requires assignment, results on any course
        // when leaving or entering ANONYMOUS_NOGROUPS, and existing tasks.
        if (evaluation.hasVotes()) {
            GuiFactory.showErrorDialog(Messages.getString("chooseparticipanttypedialog.er.votesexist"));
            return false;
        }

        if ((selected.isAnonymousSubtype() || current.isAnonymousSubtype())
                && evaluation.countParticipants() > 0) {
            GuiFactory.showErrorDialog(
                    Messages.getString("chooseparticipanttypedialog.er.participantsexist", selected.getHierarchyLabel(), Participant.getPluralName()));
            return false;
        }
        if (selected == ParticipantType.ANONYMOUS_NOGROUPS && surveyType.requiresAssignment()) {
            GuiFactory.showErrorDialog(
                    Messages.getString("chooseparticipanttypedialog.er.typenotpossibleinmode", ParticipantType.ANONYMOUS_NOGROUPS.getHierarchyLabel(), surveyType.getLabel()));
            return false;
        }
        if (current == ParticipantType.ANONYMOUS_NOGROUPS ||
                selected == ParticipantType.ANONYMOUS_NOGROUPS) {
            for (Course course : evaluation.getCourses()) {
                if (course.hasResults()) {
                    GuiFactory.showErrorDialog(Messages.getString("chooseparticipanttypedialog.er.questionnairesprinted"));
                    return false;
                }
            }
        }
        if (evaluation.hasTasks()) {
            GuiFactory.showErrorDialog("Da bereits Aufgaben angelegt sind, kann die Befragtenart nicht gewechselt werden");
            return false;
        }

        // Leaving ANONYMOUS_NOGROUPS: with a global token, existing passwords are deleted only
        // after the user confirms, and declining aborts the switch; without a token the password
        // mode is reset to the default. In both cases participant data is cleared and each
        // course's participant count set to 0 before the changes are flushed.
        if (current == ParticipantType.ANONYMOUS_NOGROUPS) {
            if (PasswordUtils.hasGlobalToken(evaluation)) {
                int numPasswords = evaluation.countPasswords();
                if (numPasswords > 0) {
                    if (!GuiFactory.askConfirmation(
                            "Bestehende Zugangskennwörter wirklich löschen?",
                            "<h2>Bestehende Zugangskennwörter wirklich löschen?</h2>"
                                    + "Sie haben " + numPasswords + " Zugangskennwörter für anonyme Befragte angelegt.<br><br>"
                                    + "Diese Zugangskennwörter und deren Kurzlinks für die Befragten werden <u>gelöscht</u>,<br>wenn Sie die Befragtenart jetzt auf einen anderen Modus umschalten, da diese<br>dann ja nicht mehr benötigt werden.<br><br>Sind Sie sicher, dass Sie jetzt die Befragtenart umschalten, und alle bestehenden<br>Zugangskennwörter löschen wollen?")) {
                        return false;
                    }

                    AccessToken.deleteFor(evaluation, CodeplanScope.EVAL);
                }
            } else {
                PasswordUtils.setPasswordMode(evaluation, PasswordUtils.defaultPasswordMode());
            }

            evaluation.clearParticipantData();
            for (Course course : evaluation.getCourses()) {
                course.setParticipants(0);
            }
            evaluation.flushChanges();
        }

        // The new type is saved before the selection cache is cleared, so lookups after the clear
        // see it.
        evaluation.setParticipantType(selected);
        evaluation.save();

        ParticipantSelection.clearCache();

        // Choosing KNOWN_NO_MAPPING turns the storePending portal setting off.
        if (selected == ParticipantType.KNOWN_NO_MAPPING) {
            PortalSettings.storePending.setStored(evaluation, false);
        } else if (current == ParticipantType.KNOWN_NO_MAPPING) {
            PortalSettings.storePending.setStored(evaluation, PortalSettings.storePending.getStored(evaluation));
        }

        // The refresh is skipped when no initialized application exists.
        Refreshable refreshable = Application.getInitializedApplication();
        if (refreshable != null) {
            refreshable.refresh();
        }

        // saveRating writes only if the rating panel is visible and enabled.
        saveRating();
        return true;
    }

    /**
     * Components are created only on the first call, while panel is still null. onShow and the
     * update methods use these fields, so they depend on this method having run.
     */
    @Override
    public JComponent createContent() {
        if (panel == null) {
            descriptionLabel = GuiFactory.createLabel();
            typeComboBox = GuiFactory.createActionBox(null);
            typeComboBox.setItemArray(ParticipantType.values());
            // A root-type change shows that type's wrapped long description, rebuilds the subtype
            // options with a preselection, and computes hints for the preselected type that
            // updateSubtypes returns.
            typeComboBox.addActionListener(e -> {
                ParticipantType participantType = (ParticipantType) typeComboBox.getSelectedItem();
                if (participantType != null) {
                    String descriptionHtml = HtmlUtils.wrapHtml(Stuff.wrapText(participantType.getLongDescription(), 55, false));
                    descriptionLabel.setText(descriptionHtml);
                    updateHint(updateSubtypes(participantType));
                    pack();
                }
            });

            subtypeLabel = GuiFactory.createLabel2(Messages.getString("qpnewproject.participantsubtype"));

            knownWMappingBox = GuiFactory.createOptionField(
                    ParticipantType.KNOWN_W_MAPPING.getDisplayText());
            knownNoMappingBox = GuiFactory.createOptionField(
                    ParticipantType.KNOWN_NO_MAPPING.getDisplayText());
            knownInvisibleMappingBox = GuiFactory.createOptionField(
                    ParticipantType.KNOWN_INVISIBLE_MAPPING.getDisplayText());
            anonymousNoGroupsBox = GuiFactory.createOptionField(ParticipantType.ANONYMOUS_NOGROUPS.getDisplayText());

            anonymousGroupsBox = GuiFactory.createOptionField(
                    ParticipantType.ANONYMOUS_GROUPS.getDisplayText());

            knownWMappingDescription = GuiFactory.createLabel2(
                    Stuff.wrapText(ParticipantType.KNOWN_W_MAPPING.getLongDescription(),
                            50, true));

            knownNoMappingDescription = GuiFactory.createLabel2(
                    Stuff.wrapText(ParticipantType.KNOWN_NO_MAPPING.getLongDescription(),
                            50, true));

            knownInvisibleMappingDescription =
                    GuiFactory.createLabel2(
                            Stuff.wrapText(ParticipantType.KNOWN_INVISIBLE_MAPPING.getLongDescription(), 50, true));

            anonymousNoGroupsDescription = GuiFactory.createLabel2(
                    Stuff.wrapText(ParticipantType.ANONYMOUS_NOGROUPS.getLongDescription(),
                            50, true));

            anonymousGroupsDescription = GuiFactory.createLabel2(
                    Stuff.wrapText(ParticipantType.ANONYMOUS_GROUPS.getLongDescription(),
                            50, true));

            // Two groups keep the choice exclusive within the known subtypes and within the
            // anonymous subtypes separately.
            ButtonGroup g = new ButtonGroup();
            g.add(knownWMappingBox);
            g.add(knownInvisibleMappingBox);
            g.add(knownNoMappingBox);
            ButtonGroup g2 = new ButtonGroup();
            g2.add(anonymousNoGroupsBox);
            g2.add(anonymousGroupsBox);

            // One component per row; hideMode(3) on every option and description lets hidden rows
            // collapse without gaps.
            subtypePanel = new ScrollablePanel(new LC().wrapAfter(1));
            subtypePanel.add(knownWMappingBox, new CC().hideMode(3));
            subtypePanel.add(knownWMappingDescription,
                    new CC().gapLeft("25px").hideMode(3));
            subtypePanel.add(knownInvisibleMappingBox, new CC().
                    hideMode(3));
            subtypePanel.add(knownInvisibleMappingDescription,
                    new CC().gapLeft("25px").hideMode(3));
            subtypePanel.add(knownNoMappingBox, new CC().hideMode(3));
            subtypePanel.add(knownNoMappingDescription,
                    new CC().gapLeft("25px").hideMode(3));

            subtypePanel.add(anonymousNoGroupsBox, new CC().hideMode(3));
            subtypePanel.add(anonymousNoGroupsDescription,
                    new CC().gapLeft("25px").hideMode(3));
            subtypePanel.add(anonymousGroupsBox, new CC().hideMode(3));
            subtypePanel.add(anonymousGroupsDescription,
                    new CC().gapLeft("25px").hideMode(3));

            minRatingPanel = new ScrollablePanel(new LC().wrapAfter(2));
            ratingField = new SpinnerField(5,
                    20, 3,
                    null);

            minRatingPanel.add(new JLabel("Mindestbewertungen zur Auswertung"));
            minRatingPanel.add(ratingField.getSpinner());
            // Placed inside the subtype panel, so it is hidden whenever the subtype panel is
            // hidden.
            subtypePanel.add(minRatingPanel);



            // Picking a subtype only updates the rating panel and the hints for that subtype; the
            // combo box and the other options stay as they are.
            ActionListener updateSubtypesListener = e -> {
                ParticipantType participantType = getSelectedType();
                if (participantType != null) {
                    updateRatingPanel();
                    updateHint(participantType);
                    pack();
                }
            };
            knownWMappingBox.addActionListener(updateSubtypesListener);
            knownInvisibleMappingBox.addActionListener(updateSubtypesListener);
            knownNoMappingBox.addActionListener(updateSubtypesListener);
            anonymousNoGroupsBox.addActionListener(updateSubtypesListener);
            anonymousGroupsBox.addActionListener(updateSubtypesListener);

            hintLabel = GuiFactory.createLabel3(HtmlUtils.wrapUnderline(HtmlUtils.wrapBold("Hinweis:")));
            hintText = GuiFactory.createLabel();

            // Two columns: captions on the left aligned right, controls on the right; hidden rows
            // take no space.
            this.panel = new ScrollablePanel(new LC().wrapAfter(2).hideMode(3));
            panel.add(GuiFactory.createLabel2(Messages.getString("qpnewproject.participanttype")),
                    new CC().alignX("right"));
            panel.add(typeComboBox);
            panel.add(descriptionLabel, new CC().skip(1).growY().pushY());
            panel.add(subtypeLabel,
                    new CC().alignX("right").alignY("top").gapTop("6px").
                            hideMode(3));
            panel.add(subtypePanel, new CC().growY().pushY().
                    hideMode(3));

            panel.add(hintLabel, new CC().alignX("right").alignY("top").
                    gapTop("unrel").hideMode(3));
            panel.add(hintText, new CC().grow().alignY("top").gapTop("unrel").
                    hideMode(3));

            // Sets the first visibility of the rating panel from the selection, hiding it when no
            // subtype is selected.
            updateRatingPanel();
        }
        return panel;
    }

    /**
     * Rebuilds the combo box on every show, so it follows the project loaded at that time.
     * KNOWN_SUPERTYPE is removed unless the current type is a known subtype or the project's area
     * is hidden, and the base type of the current type is then selected.
     */
    @Override
    public void onShow() {
        Evaluation evaluation = Application.getDatabase();
        evaluation.clearCaches();

        ParticipantType current = evaluation.getParticipantType();

        typeComboBox.removeAllItems();
        typeComboBox.setItems(Arrays.asList(ParticipantType.getRootTypes()));
        if (!current.isKnownSubtype()) {
            Area2 projectInfo = evaluation.getArea();
            if (!projectInfo.isHidden()) {
                typeComboBox.removeItem(ParticipantType.KNOWN_SUPERTYPE);
            }
        }
        typeComboBox.setSelectedItem(current.getBaseType());
    }

    /**
     * A hint is built only when the candidate differs from the stored type. Each condition adds
     * one paragraph, most of them matching a check in validateInput, and the text is wrapped at 55
     * characters inside HTML. With no paragraph the hint label and text are both hidden.
     */
    private void updateHint(ParticipantType selected) {
        Evaluation evaluation = Application.getDatabase();
        SurveyType surveyType = evaluation.getSurveyType();
        ParticipantType current = evaluation.getParticipantType();

        String hintString = null;
        if (selected != current) {
            StringBuilder hint = new StringBuilder();

            if (evaluation.hasVotes()) {
                hint.append(Messages.getString("chooseparticipanttypedialog.er.votesexist.hint")).append("\n\n");
            }
            // The printed-results hint is added only when the current type is ANONYMOUS_NOGROUPS.
            if (current == ParticipantType.ANONYMOUS_NOGROUPS) {
                for (Course course : evaluation.getCourses()) {
                    if (course.hasResults()) {
                        hint.append(Messages.getString("chooseparticipanttypedialog.er.questionnairesprinted.hint")).append("\n\n");
                        break;
                    }
                }
            }
            if (selected.isAnonymousSubtype() || current.isAnonymousSubtype()) {
                if (evaluation.countParticipants() > 0) {
                    hint.append(
                            Messages.getString("chooseparticipanttypedialog.er.participantsexist.hint", selected.getHierarchyLabel(), Participant.getPluralName())).append("\n\n");
                }
            }
            if (selected == ParticipantType.ANONYMOUS_NOGROUPS && surveyType.requiresAssignment()) {
                hint.append(Messages.getString("chooseparticipanttypedialog.er.typenotpossibleinmode.hint", ParticipantType.ANONYMOUS_NOGROUPS.getHierarchyLabel(), surveyType.getLabel())).append("\n\n");
            }
            // Leaving a known subtype for a groupable type adds a note about personal data.
            if (current.isKnownSubtype() && selected.isGroupable()) {
                hint.append(Messages.getString("chooseparticipanttypedialog.hint.personaldata", Messages.getString("questorpro.participantpersp.bt"))).append("\n\n");
            }
            // A known current type in a project whose area is not hidden adds a note that known
            // participants may not be selectable again.
            if (current.isKnownSubtype() && !evaluation.getArea().isHidden()) {
                hint.append(
                        Messages.getString("chooseparticipanttypedialog.hint.maynotuseknownparticipants", current.getHierarchyLabel(), current.getDisplayText())).append("\n\n");
            }
            if (evaluation.hasTasks()) {
                hint.append("Da bereits Aufgaben angelegt sind, kann nicht in diesen Projektmodus gewechselt werden").append("\n\n");
            }

            if (hint.length() > 0) {
                hintString = HtmlUtils.wrapHtml(Stuff.wrapText(hint.toString().trim(), 55, false));
            }
        }

        hintText.setText(hintString);
        hintText.setVisible(hintString != null);
        hintLabel.setVisible(hintString != null);
        pack();
    }

    /**
     * The subtype label and panel are shown only when the root type has child types, and inside
     * the panel only the options of KNOWN_SUPERTYPE or ANONYMOUS_SUPERTYPE. The preselection
     * prefers the stored type of a loaded project, then for known types
     * ParticipantType.getCurrentType(), then the first child type; a root type without children
     * yields PSEUDONYMOUS. The result is passed on to updateHint.
     */
    private ParticipantType updateSubtypes(ParticipantType participantType) {
        List<ParticipantType> subtypes = Arrays.asList(participantType.getChildTypes());
        boolean hasSubTypes = !subtypes.isEmpty();
        subtypeLabel.setVisible(hasSubTypes);
        subtypePanel.setVisible(hasSubTypes);

        // Stays null when no project is loaded, and null is never among the child types, so the
        // later fallbacks apply.
        ParticipantType previousType = null;
        if (MainWindow.isProjectLoaded()) {
            previousType = Application.getDatabase().getParticipantType();
        }

        knownWMappingBox.setVisible(hasSubTypes && participantType == ParticipantType.KNOWN_SUPERTYPE);
        knownWMappingDescription.setVisible(hasSubTypes && participantType == ParticipantType.KNOWN_SUPERTYPE);
        knownInvisibleMappingBox.setVisible(hasSubTypes && participantType == ParticipantType.KNOWN_SUPERTYPE);
        knownInvisibleMappingDescription.setVisible(hasSubTypes && participantType == ParticipantType.KNOWN_SUPERTYPE);
        knownNoMappingBox.setVisible(hasSubTypes && participantType == ParticipantType.KNOWN_SUPERTYPE);
        knownNoMappingDescription.setVisible(hasSubTypes && participantType == ParticipantType.KNOWN_SUPERTYPE);
        anonymousNoGroupsBox.setVisible(hasSubTypes && participantType == ParticipantType.ANONYMOUS_SUPERTYPE);
        anonymousNoGroupsDescription.setVisible(hasSubTypes && participantType == ParticipantType.ANONYMOUS_SUPERTYPE);
        anonymousGroupsBox.setVisible(hasSubTypes && participantType == ParticipantType.ANONYMOUS_SUPERTYPE);
        anonymousGroupsDescription.setVisible(hasSubTypes && participantType == ParticipantType.ANONYMOUS_SUPERTYPE);

        ParticipantType selectedType = null;
        if (subtypes.contains(previousType)) {
            selectedType = previousType;
        } else if (participantType == ParticipantType.KNOWN_SUPERTYPE) {
            ParticipantType currentType = ParticipantType.getCurrentType();
            if (currentType != null && subtypes.contains(currentType)) {
                selectedType = currentType;
            }
        }
        if (selectedType == null) {
            if (!subtypes.isEmpty()) {
                selectedType = subtypes.get(0);
            } else {
                selectedType = ParticipantType.PSEUDONYMOUS;
            }
        }

        // A selectedType without a matching option, such as PSEUDONYMOUS, selects no option.
        if (selectedType == ParticipantType.KNOWN_W_MAPPING) {
            knownWMappingBox.setSelected(true);
        } else if (selectedType == ParticipantType.KNOWN_INVISIBLE_MAPPING) {
            knownInvisibleMappingBox.setSelected(true);
        } else if (selectedType == ParticipantType.KNOWN_NO_MAPPING) {
            knownNoMappingBox.setSelected(true);
        } else if (selectedType == ParticipantType.ANONYMOUS_NOGROUPS) {
            anonymousNoGroupsBox.setSelected(true);
        } else if (selectedType == ParticipantType.ANONYMOUS_GROUPS) {
            anonymousGroupsBox.setSelected(true);
        }

        typeComboBox.requestFocusInWindow();

        // Shown with the known options at first; updateRatingPanel then decides from the actual
        // selection.
        minRatingPanel.setVisible(knownInvisibleMappingBox.isVisible());
        updateRatingPanel();

        pack();

        return selectedType;
    }

    /**
     * Shown only for an unmapped selected subtype. The value comes from the project's MIN_VOTES
     * setting; a value below the setting's minimum is replaced by the area default from
     * ProjectSettings. Editing is disabled once votes exist.
     */
    private void updateRatingPanel() {
        ParticipantType participantType = getSelectedType();
        if (participantType != null && participantType.isUnmappedType()) {
            minRatingPanel.setVisible(true);

            Evaluation evaluation = Application.getDatabase();
            int value = ReportSettings.MIN_VOTES.read(evaluation);
            if (value < ReportSettings.MIN_VOTES.getMinimum()) {
                value = ProjectSettings.getMinVotes(evaluation.getArea());
            }
            ratingField.setValue(value);
            if (evaluation.hasVotes()) {
                ratingField.setEnabled(false);
                ratingField.setToolTipText("Es liegen bereits Bewertungen vor.");
            } else {
                ratingField.setEnabled(true);
                ratingField.setToolTipText(ReportSettings.MIN_VOTES.getDescription());
            }
        } else {
            minRatingPanel.setVisible(false);
        }
    }

    /**
     * Writes only when the spinner is shown and editable, so a project that already has votes
     * keeps its stored value.
     */
    private void saveRating() {
        if (minRatingPanel.isVisible() && ratingField.isEnabled()) {
            Evaluation evaluation = Application.getDatabase();
            ReportSettings.MIN_VOTES.write(evaluation, ratingField.getInt());
        }
    }
}
