/*
 * Dialog for creating a project with an explicit name, survey mode and participant type.
 * createContent builds the widgets once. These are a combo of root participant types, radio
 * subtypes for the known and anonymous supertypes, a minimum-ratings spinner for unmapped types,
 * and a SettingsImporter. onShow refills the combo and preselects values from the open database.
 * validateInput checks the choices and sets validated, which NewProjectWindowListener and
 * ProjectTypeDialog read. createTask hands the dialog to CreateProjectTask, which reads nameField,
 * modeSelector, settings, settingsImporter and minRatingsPanel directly.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class NewProjectDialog extends ZensusDialog implements DialogHost {
	private static final Logger LOGGER = Logger.getLogger(NewProjectDialog.class.getName());
	GenericTextField nameField;
	private AutoSizeComboBox participantTypeBox;
	CategorySelectionPanel modeSelector;
	private JLabel descriptionLabel;
	private JLabel subtypeLabel;
	private ScrollablePanel radioPanel;
	private RadioOption knownWithMappingButton;
	private RadioOption knownNoMappingButton;
	private RadioOption knownInvisibleMappingButton;
	private RadioOption anonymousNoGroupsButton;
	private RadioOption anonymousGroupsButton;
	private JLabel knownWithMappingLabel;
	private JLabel knownNoMappingLabel;
	private JLabel knownInvisibleMappingLabel;
	private JLabel anonymousNoGroupsLabel;
	private JLabel anonymousGroupsLabel;
	private JPanel contentPanel;
	/**
	 * Project whose settings the new one starts from; the constructor falls back to
	 * Application.getProject for null, and onShow replaces it whenever a project is open.
	 */
	Area2 settings;
	private JLabel errorLabel;
	private JPanel minRatingPanel;
	SpinnerField minRatingsPanel;
	SettingsImporter settingsImporter;
	/**
	 * Set only by a successful validateInput; cleared by resetValidated and by
	 * NewProjectWindowListener on window activation.
	 */
	boolean validated;
	/**
	 * Written into nameField on each onShow.
	 */
	private String initialName;

	public NewProjectDialog(Area2 p) {
		if (p != null) {
			settings = p;
		} else {
			settings = Application.getProject();
		}

		build();
		addWindowListener(new NewProjectWindowListener(this));
	}

	@Override
	public String createTitle() {
		return Messages.getString("qpnewproject.ti");
	}

	/**
	 * Radio buttons win only while the panel is visible and a visible button is selected, checked
	 * in the order shown; otherwise the combo value is returned, which can be a supertype itself.
	 */
	ParticipantType getSelectedParticipantType() {
		if (radioPanel.isVisible()) {
			if (knownWithMappingButton.isVisible() && knownWithMappingButton.isSelected()) {
				return ParticipantType.KNOWN_W_MAPPING;
			}
			if (knownInvisibleMappingButton.isVisible() && knownInvisibleMappingButton.isSelected()) {
				return ParticipantType.KNOWN_INVISIBLE_MAPPING;
			}
			if (knownNoMappingButton.isVisible() && knownNoMappingButton.isSelected()) {
				return ParticipantType.KNOWN_NO_MAPPING;
			}
			if (anonymousNoGroupsButton.isVisible() && anonymousNoGroupsButton.isSelected()) {
				return ParticipantType.ANONYMOUS_NOGROUPS;
			}
			if (anonymousGroupsButton.isVisible() && anonymousGroupsButton.isSelected()) {
				return ParticipantType.ANONYMOUS_GROUPS;
			}
		}
		return (ParticipantType) participantTypeBox.getSelectedItem();
	}

	@Override
	public boolean validateInput() {
		// Once validated, further calls return false until the flag is cleared, so validation
		// succeeds at most once per reset.
		if (validated) {
			return false;
		}

		SurveyType surveyType = modeSelector.getSelectedCategory();
		ParticipantType participantType = getSelectedParticipantType();
		// The settings-transfer check runs before the name and type checks; a non-null result is
		// the error detail shown to the user.
		String errorInfo = settingsImporter.validateTransfer(surveyType, participantType);
		if (errorInfo != null) {
			GuiFactory.showErrorDialog("Projekt kann nicht angelegt werden, da die Übernahme von Einstellungen so nicht möglich ist", errorInfo);
			return false;
		}

		String name = nameField.getText();
		if (name == null || name.trim().isEmpty()) {
			GuiFactory.showErrorDialog(Messages.getString("qpnewproject.er.noname"));
			return false;
		}

		if (participantType == null) {
			GuiFactory.showErrorDialog(Messages.getString("qpnewproject.er.noparticipanttype"));
			return false;
		}

		// Rejects mode and type pairs that ChooseSurveyModeDialog marks incompatible, naming the
		// type's hierarchy label in the message.
		if (ChooseSurveyModeDialog.isIncompatibleParticipantType(surveyType, participantType)) {
			GuiFactory.showErrorDialog(Messages.getString("choosesurveymodedialog.er.badparticipanttype", participantType.getHierarchyLabel()));
			return false;
		}

		validated = true;
		return true;
	}

	@Override
	public JComponent createContent() {
		// Widgets are built on the first call only; later calls return the same panel.
		if (contentPanel == null) {
			errorLabel = GuiFactory.createLabel();
			errorLabel.setVisible(false);

			nameField = GuiFactory.createSizedField(20, 60);
			modeSelector = new ModeSelectorAdapter(this);

			descriptionLabel = GuiFactory.createLabel();
			participantTypeBox = GuiFactory.createActionBox(null);
			participantTypeBox.setItemArray(ParticipantType.values());
			// Registered before updateListener; on a non-null selection it wraps the description
			// at 55, rebuilds the subtype radios, refreshes the ratings row and repacks.
			participantTypeBox.addActionListener(e -> {

				ParticipantType pt = (ParticipantType) participantTypeBox.getSelectedItem();
				if (pt != null) {
					descriptionLabel.setText(Stuff.wrapText(pt.getLongDescription(), 55, true));
					updateVisibility(pt);
					updateRatingsPanel();
					packDialog();
				}

			});
			subtypeLabel = GuiFactory.createLabel2(Messages.getString("qpnewproject.participantsubtype"));
			knownWithMappingButton = GuiFactory.createOptionField(ParticipantType.KNOWN_W_MAPPING.getDisplayText());
			knownNoMappingButton = GuiFactory.createOptionField(ParticipantType.KNOWN_NO_MAPPING.getDisplayText());
			knownInvisibleMappingButton = GuiFactory.createOptionField(ParticipantType.KNOWN_INVISIBLE_MAPPING.getDisplayText());
			anonymousNoGroupsButton = GuiFactory.createOptionField(ParticipantType.ANONYMOUS_NOGROUPS.getDisplayText());
			anonymousGroupsButton = GuiFactory.createOptionField(ParticipantType.ANONYMOUS_GROUPS.getDisplayText());

			knownWithMappingLabel = GuiFactory.createLabel2(Stuff.wrapText(ParticipantType.KNOWN_W_MAPPING.getLongDescription(), 45, true));
			knownNoMappingLabel = GuiFactory.createLabel2(Stuff.wrapText(ParticipantType.KNOWN_NO_MAPPING.getLongDescription(), 45, true));
			knownInvisibleMappingLabel = GuiFactory.createLabel2(Stuff.wrapText(ParticipantType.KNOWN_INVISIBLE_MAPPING.getLongDescription(), 45, true));

			anonymousNoGroupsLabel = GuiFactory.createLabel2(Stuff.wrapText(ParticipantType.ANONYMOUS_NOGROUPS.getLongDescription(), 45, true));
			anonymousGroupsLabel = GuiFactory.createLabel2(Stuff.wrapText(ParticipantType.ANONYMOUS_GROUPS.getLongDescription(), 45, true));

			// Two separate groups keep one choice among known subtypes and one among anonymous
			// subtypes; updateVisibility shows at most one group.
			ButtonGroup identifyGroup = new ButtonGroup();
			identifyGroup.add(knownWithMappingButton);
			identifyGroup.add(knownInvisibleMappingButton);
			identifyGroup.add(knownNoMappingButton);

			ButtonGroup anonymousGroup = new ButtonGroup();
			anonymousGroup.add(anonymousNoGroupsButton);
			anonymousGroup.add(anonymousGroupsButton);

			radioPanel = new ScrollablePanel(new LC().wrapAfter(1));
			// hideMode(3) makes hidden radios and labels take no space, so switching supertype
			// collapses the unused rows.
			radioPanel.add(knownWithMappingButton, new CC().hideMode(3));
			radioPanel.add(knownWithMappingLabel, new CC().gapLeft("25px").hideMode(3));
			radioPanel.add(knownInvisibleMappingButton, new CC().hideMode(3));
			radioPanel.add(knownInvisibleMappingLabel, new CC().gapLeft("25px").hideMode(3));
			radioPanel.add(knownNoMappingButton, new CC().hideMode(3));
			radioPanel.add(knownNoMappingLabel, new CC().gapLeft("25px").hideMode(3));
			radioPanel.add(anonymousNoGroupsButton, new CC().hideMode(3));
			radioPanel.add(anonymousNoGroupsLabel, new CC().gapLeft("25px").hideMode(3));
			radioPanel.add(anonymousGroupsButton, new CC().hideMode(3));
			radioPanel.add(anonymousGroupsLabel, new CC().gapLeft("25px").hideMode(3));
			// Uses settings, which the constructor has already set before build reaches
			// createContent.
			settingsImporter = new SettingsImporter(this, settings);

			contentPanel = new ScrollablePanel(new LC().wrapAfter(2).hideMode(3));
			contentPanel.add(errorLabel, new CC().spanX(2).gapY("", "unrel").wrap());
			contentPanel.add(GuiFactory.createLabel2(Messages.getString("qpnewproject.project")));
			contentPanel.add(nameField);
			contentPanel.add(GuiFactory.createLabel2("Modus"), new CC().alignY("top"));
			contentPanel.add(modeSelector, new CC().wrap());
			contentPanel.add(GuiFactory.createLabel2(Messages.getString("qpnewproject.participanttype")));
			contentPanel.add(participantTypeBox);
			contentPanel.add(descriptionLabel, new CC().skip(1).growY().pushY().gapBottom("15"));
			contentPanel.add(subtypeLabel, new CC().alignY("top"));
			contentPanel.add(radioPanel);
			contentPanel.add(settingsImporter.getComponent(), new CC().spanX().growY().pushY());

			minRatingPanel = new ScrollablePanel(new LC().wrapAfter(2));
			minRatingsPanel = new SpinnerField(5, 20, 3, null);
			minRatingPanel.add(new JLabel("Mindestbewertungen zur Auswertung"));
			minRatingPanel.add(minRatingsPanel.getSpinner());
			// The ratings row sits inside radioPanel, so it is hidden with the radios whenever the
			// chosen type has no subtypes.
			radioPanel.add(minRatingPanel);

			// Combo listeners fire newest-first, so the description listener also refreshes the
			// ratings panel once updateVisibility has made the subtype selection.
			ActionListener updateListener = ev -> {
				updateRatingsPanel();
				packDialog();
			};
			participantTypeBox.addActionListener(updateListener);
			// Radio changes refresh the ratings row too, since the selected subtype decides
			// isUnmappedType.
			knownWithMappingButton.addActionListener(updateListener);
			knownInvisibleMappingButton.addActionListener(updateListener);
			knownNoMappingButton.addActionListener(updateListener);
			anonymousNoGroupsButton.addActionListener(updateListener);
			anonymousGroupsButton.addActionListener(updateListener);
		}

		return contentPanel;
	}

	@Override
	public void onShow() {
		// An open project replaces the constructor's settings each time the dialog is shown.
		if (Application.hasProject()) {
			settings = Application.getProject();
		}

		nameField.setText(initialName);
		// The mode is reset first; an open database may override it below.
		modeSelector.selectIndex(0);

		List<ParticipantType> items = new ArrayList<>(Arrays.asList(ParticipantType.getRootTypes()));
		// KNOWN_SUPERTYPE is offered only when settings.isHidden() is true.
		if (!settings.isHidden()) {
			items.remove(ParticipantType.KNOWN_SUPERTYPE);
		}
		participantTypeBox.removeAllItems();
		participantTypeBox.setItems(items);
		participantTypeBox.setSelectedIndex(0);

		if (Application.hasDatabase()) {
			Evaluation eval = Application.getDatabase();
			// Only the base type can be preselected because the combo holds root types;
			// updateVisibility picks the subtype from the same database.
			ParticipantType existingParticipantType = eval.getParticipantType().getBaseType();
			if (items.contains(existingParticipantType)) {
				participantTypeBox.setSelectedItem(existingParticipantType);
			}
			modeSelector.setSelectedCategory(eval.getSurveyType());
		}

		// Refreshed last so the ratings row matches the final participant type.
		settingsImporter.setActive(true);
		updateRatingsPanel();
	}

	@Override
	public JComponent getFocusComponent() {
		return nameField;
	}

	private void updateVisibility(ParticipantType pt) {
		// A type without child types hides the subtype label and the whole radio panel.
		List<ParticipantType> items = Arrays.asList(pt.getChildTypes());
		boolean visible = !items.isEmpty();
		subtypeLabel.setVisible(visible);
		radioPanel.setVisible(visible);

		ParticipantType existingValue = null;
		if (Application.hasDatabase()) {
			Evaluation eval = Application.getDatabase();
			existingValue = eval.getParticipantType();
		}

		boolean visibleKnown = pt == ParticipantType.KNOWN_SUPERTYPE;
		boolean visibleAnon = pt == ParticipantType.ANONYMOUS_SUPERTYPE;

		knownWithMappingButton.setVisible(visible && visibleKnown);
		knownWithMappingLabel.setVisible(visible && visibleKnown);
		knownInvisibleMappingButton.setVisible(visible && visibleKnown);
		knownInvisibleMappingLabel.setVisible(visible && visibleKnown);
		knownNoMappingButton.setVisible(visible && visibleKnown);
		knownNoMappingLabel.setVisible(visible && visibleKnown);

		anonymousNoGroupsButton.setVisible(visible && visibleAnon);
		anonymousNoGroupsLabel.setVisible(visible && visibleAnon);
		anonymousGroupsButton.setVisible(visible && visibleAnon);
		anonymousGroupsLabel.setVisible(visible && visibleAnon);

		// Preference: for the known supertype the current type if it is a child, then the open
		// database's type if it is a child, then the first child; e.g. the anonymous supertype
		// with no database selects items.get(0).
		ParticipantType desired = null;
		ParticipantType recent = ParticipantType.getCurrentType();
		if (visibleKnown && recent != null && items.contains(recent)) {
			desired = recent;
		} else if (existingValue != null && items.contains(existingValue)) {
			desired = existingValue;
		} else if (!items.isEmpty()) {
			desired = items.get(0);
		}

		// A desired value outside these five selects nothing and leaves the earlier radio state.
		if (desired == ParticipantType.KNOWN_W_MAPPING) {
			knownWithMappingButton.setSelected(true);
		} else if (desired == ParticipantType.KNOWN_INVISIBLE_MAPPING) {
			knownInvisibleMappingButton.setSelected(true);
		} else if (desired == ParticipantType.KNOWN_NO_MAPPING) {
			knownNoMappingButton.setSelected(true);
		} else if (desired == ParticipantType.ANONYMOUS_NOGROUPS) {
			anonymousNoGroupsButton.setSelected(true);
		} else if (desired == ParticipantType.ANONYMOUS_GROUPS) {
			anonymousGroupsButton.setSelected(true);
		}

		participantTypeBox.requestFocusInWindow();
		packDialog();
	}

	@Override
	public Task createTask() {
		return new CreateProjectTask(this);
	}

	@Override
	public ZensusDialog getDialog() {
		return this;
	}

	public void setInitialName(String initialName) {
		this.initialName = initialName;
	}

	public boolean isValidated() {
		return validated;
	}

	public void setSettings(Area2 settings) {
		this.settings = settings;
	}

	public void resetValidated() {
		validated = false;
	}

	/**
	 * Shows and enables the spinner only when the selected type is unmapped, the same test
	 * CreateProjectTask uses before storing minVotes; otherwise the row is hidden.
	 */
	private void updateRatingsPanel() {
		ParticipantType pt = getSelectedParticipantType();
		boolean visible = pt != null && pt.isUnmappedType();
		if (visible) {
			minRatingPanel.setVisible(true);
			minRatingsPanel.setValue(ProjectSettings.getMinVotes(settings));
			minRatingsPanel.setEnabled(true);
			minRatingsPanel.setValue(ProjectSettings.minVotes.getDefault());
		} else {
			minRatingPanel.setVisible(false);
		}
	}
}
