/*
 * Form for creating and editing an area: its name, its parent, and optional rows whose presence
 * depends on edition and feature flags (assignment choices, a Moodle ID, token-mail logging and
 * raw-data export permission). init creates only the widgets that apply and leaves the rest null,
 * so buildContent, initComponents, loadArea, applyFields and setEditingInProgress null-check
 * before touching them. loadArea fills the form from an existing area, saveTo writes it back
 * through toSortableItem and applyFields, and getErrorMessage validates the entries. parentArea
 * acts as a lock: while it is non-null the parent is fixed and the selector stays disabled.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AreaEditor extends AbstractModelEditor<Area2> {
	private GenericTextField nameField;

	/**
	 * Name the form was loaded with, or null for a new area; getErrorMessage runs its name checks
	 * only when the entered name differs from it.
	 */
	private String originalName;
	protected AreaComboBox parentSelector;
	private JLabel parentLabel;

	/**
	 * Area being edited, or null for a new one; passed to Area2.findByName, validateMoodleId and
	 * getExtraErrorMessage.
	 */
	private Area2 area;
	/**
	 * Fixed parent: when non-null, getSelectedParent returns it and setEditingInProgress keeps the
	 * selector disabled; when null, the selector's value is used.
	 */
	private Area2 parentArea;

	/**
	 * Note of the loaded area, carried through unchanged into toSortableItem.
	 */
	private String extraInfo;
	protected CheckBox tokenMailBox;
	protected CheckBox rawExportBox;

	private EmptyAwareComboBox<Choice> firstAssignmentBox;
	private EmptyAwareComboBox<Choice> secondAssignmentBox;
	/**
	 * Valid choices from the project's ChoiceSource; the second box offers all of them except the
	 * first box's pick.
	 */
	private List<Choice> assignments;
	private GenericTextField moodleIdField;

	public AreaEditor() {
		super(false);
		init();
		rebuild();
	}

	@Override
	public void initComponents() {
		nameField.setText(null);
		originalName = null;
		area = null;
		if (moodleIdField != null) {
			moodleIdField.setText(null);
		}
		// With a selector, the parent is left open and the list reloaded; without one, a new area
		// always goes under the current project.
		if (parentSelector != null) {
			parentArea = null;
			parentSelector.refresh();
		} else {
			parentArea = Application.getCurrentProject();
			parentLabel.setText(describeParent(parentArea));
		}
		if (tokenMailBox != null) {
			tokenMailBox.setSelected(false);
		}
		if(rawExportBox != null) {
			// New areas start with raw-data export allowed; the box shows "allowed", while the
			// area stores the inverse flag.
			rawExportBox.setSelected(true);
		}
	}

	private static String describeParent(Area2 parent) {
		String parentText;
		// The root counts as no parent, so top-level areas show the no-parent text.
		if (parent != null && !parent.equals(Area2.getRoot())) {
			parentText = parent.getAreaName();
		}
		else {
			parentText = Messages.getString("areaeditor.noparent");
		}
		return parentText;
	}

	@Override
	protected void buildContent(JPanel panel) {
		panel.add(GuiFactory.createFieldLabel(Messages.getString("areaeditor.name")));
		panel.add(nameField);
		// The parent row appears only in the QuestorPro edition, as an editable selector in the
		// default project and as a fixed label otherwise, matching what init creates.
		if (Initializer.isQuestorPro()) {
			if (Application.isDefaultProject()) {
				panel.add(GuiFactory.createFieldLabel(Messages.getString("areaeditor.parent")));
				panel.add(parentSelector);
			} else {
				panel.add(GuiFactory.createFieldLabel(Messages.getStringWithColon("areaeditor.parent")));
				panel.add(parentLabel);
			}
		}
		if (moodleIdField != null) {
			if (Initializer.isFeatureAllowed(Feature.MOODLE_ACTIVITY_WEB_API)) {
				panel.add(GuiFactory.createFieldLabel("Moodle-ID"));
			} else {
				panel.add(GuiFactory.createFieldLabel(Initializer.getExtensions().getMoodleIdLabel()));
			}
			panel.add(moodleIdField);
		}
		if (firstAssignmentBox != null) {
			panel.add(GuiFactory.createFieldLabel(Initializer.getExtensions().getAssignmentLabel()));
			panel.add(firstAssignmentBox);
		}
		if (secondAssignmentBox != null) {
			panel.add(GuiFactory.createFieldLabel("2. " + Initializer.getExtensions().getAssignmentLabel()));
			panel.add(secondAssignmentBox);
		}
		if (tokenMailBox != null && Initializer.isUnizensus()) {
			panel.add(GuiFactory.createFieldLabel(Messages.getString("areaeditor.tokenmaillogging")));
			panel.add(tokenMailBox);
		}

		if(rawExportBox != null) {
			panel.add(GuiFactory.createFieldLabel("Rohdatenexport erlaubt"));
			panel.add(rawExportBox);
		}
	}

	@Override
	public void init() {
		nameField = GuiFactory.createSizedField(30, 50, this);
		// Exactly one of parentSelector and parentLabel is created, and buildContent shows the one
		// that exists.
		if (Initializer.isQuestorPro() && Application.isDefaultProject()) {
			parentSelector = GuiFactory.createSelectionPanel(Application.getCurrentProject(), this);
		} else {
			parentLabel = GuiFactory.createFieldLabel(Application.getCurrentProject().toString());
		}
		ChoiceSource choiceSource = Initializer.getExtensions().getChoiceSource(Application.getProject());
		if (choiceSource != null) {
			assignments = choiceSource.getValidChoices();
			if (!assignments.isEmpty()) {
				firstAssignmentBox = new EmptyAwareComboBox<Choice>(this, "<keine Zuordnung>", null);
				firstAssignmentBox.setItemsList(assignments, true);
				firstAssignmentBox.addActionListener(event -> {
					// A user pick on the first box refills the second box with nothing selected;
					// changes made while the flag is off, as in loadArea, are ignored.
					if (!isEnabled()) {
						return;
					}
					setEnabledFlag(false);
					updateSecondAssignment(null);
					setEnabledFlag(true);
				});
			}
			// Because size > 1 implies a non-empty list, the second box exists only together with
			// the first; updateSecondAssignment and setEditingInProgress rely on that.
			if (choiceSource.isMultiple() && assignments.size() > 1) {
				secondAssignmentBox = new EmptyAwareComboBox<Choice>(
						this,
						"<keine Zuordnung>",
						"<keine erste Zuordnung gewählt>");
			}
		}
		if (Initializer.getExtensions().getMoodleIdLabel() != null ||
		            Initializer.isFeatureAllowed(Feature.MOODLE_ACTIVITY_WEB_API)) {
			moodleIdField = GuiFactory.createSizedField(30, 300, this);
		}
		if (Initializer.isFeatureAllowed(Feature.TOKEN_MAIL_LOG) && Initializer.isUnizensus()) {
			tokenMailBox = new CheckBox(this);
			if (parentSelector != null) {
				// When another parent is chosen, the token-mail box follows that parent's
				// isMailLogAllowed; a null selection leaves the box as it is.
				parentSelector.addActionListener(event -> {
					if(getSelectedParent() != null) {
						setTokenMailEnabled(getSelectedParent().isMailLogAllowed());
					}
				});
			}
		}
		if (Initializer.isFeatureAllowed(Feature.RAWDATA_EXPORT_DISALLOWED_PER_AREA)) {
			rawExportBox = new CheckBox(this);
		}
	}

	/**
	 * The area name as entered.
	 */
	public String stopTimer() {
		return nameField.getText();
	}

	public SortableItem2 toSortableItem() {
		return new SortableItem2(nameField.getText(), Boolean.FALSE, getSelectedParent(), extraInfo);
	}

	/**
	 * A fixed parentArea wins; otherwise the current selector value is returned.
	 */
	public Area2 getSelectedParent() {
		Area2 parent;
		if (parentArea != null) {
			parent = parentArea;
		} else {
			parent = (Area2) parentSelector.getValue();
		}
		return parent;
	}

	public void saveTo(Area2 target) {
		// Read before copyFrom replaces the parent, so applyFields can tell whether the area
		// moved.
		Area2 oldParent = target.getParent();
		target.copyFrom(toSortableItem());
		applyFields(target, oldParent);
	}

	public void applyFields(Area2 target, Area2 oldParent) {
		Area2 parent = target.getParent();
		// Runs only on a move to a new non-root parent: each user attached directly to that parent
		// also gets this area, and the area caches are invalidated. Example: moving A from the
		// root to B adds A to every user of B, while saving A again under B skips this step.
		if (parent != null && !parent.equals(Area2.getRoot()) && !parent.equals(oldParent)) {
			for (User user : User.findByFachDirect(parent, true)) {
				user.addFach(target);
				user.save();
			}
			DataChangeDispatcher.dispatch(CacheKeys.getAreaKey());
			DataChangeDispatcher.dispatch(CacheKindFlags.getAreaFlags());
		}
		if (firstAssignmentBox != null) {
			Choice firstChoice = firstAssignmentBox.getSelectedValue();
			Choice secondChoice = null;
			if (secondAssignmentBox != null) {
				secondChoice = secondAssignmentBox.getSelectedValue();
			}
			target.setSurveyLinks(firstChoice, secondChoice);
		}
		if (tokenMailBox != null) {
			target.setMailLog(tokenMailBox.isSelected());
		}
		if(rawExportBox != null) {
			// Inverted because the box means "allowed" and the area stores "disallowed".
			target.setRawDataExportDisallowed(!rawExportBox.isSelected());
		}
		if (moodleIdField != null) {
			target.setFreeValue1(moodleIdField.getText());
		}
	}

	public void loadArea(Area2 target) {
		// The flag is off while the form is filled, so the first box's listener ignores these
		// programmatic changes; it is turned back on at the end.
		setEnabledFlag(false);
		area = target;
		if (parentSelector != null) {
			parentSelector.refresh();
			// The area itself is removed from the candidate parents so it cannot be chosen as its
			// own parent.
			parentSelector.removeItem(target);
		}
		originalName = target.getAreaName();
		nameField.setText(originalName);
		Area2 parent = target.getParent();
		if (parentSelector != null) {
			parentSelector.setValueKeepingSelection(parent);
			Vector descendants = Area2.getDescendants(target, true, ArchiveFilterMode.ARCHIVED_AND_NON_ARCHIVED);
			String disabledTip = null;
			// the parent may only change while the area has no sub-areas
			if(descendants.size() == 1) {
				parentArea = null;
			}
			else {
				parentArea = parent;
				disabledTip = Messages.getString("areaeditor.tt.alreadyparent");
			}
			parentSelector.setToolTipText(disabledTip);
		}
		else {
			parentArea = parent;
			parentLabel.setText(describeParent(parentArea));
		}
		extraInfo = target.getNote();
		List<Choice> links = target.getSurveyLinks();
		if (firstAssignmentBox != null) {
			// Requires getSurveyLinks to hold at least two entries, read as the first and second
			// link.
			firstAssignmentBox.setSelectedItem(links.get(0));
			updateSecondAssignment(links.get(1));
		}
		if (tokenMailBox != null) {
			tokenMailBox.setSelected(target.isMailLogAllowed());
			// When the area's setting is not inherited, setTokenMailEnabled clears and locks the
			// box, overriding the value just set.
			updateTokenMail(target);
		}
		if(rawExportBox != null) {
			rawExportBox.setSelected(!target.isRawdataExportDisallowed());
		}
		if (moodleIdField != null) {
			moodleIdField.setText(target.getFreeValue1());
		}
		setEnabledFlag(true);
	}

	/**
	 * Refills the second box with every assignment except the first box's current pick and selects
	 * the given choice there. Example: with assignments [A, B, C] and B picked first, the second
	 * box offers [A, C]. With no first pick, the second box is emptied and disabled.
	 */
	private void updateSecondAssignment(Choice firstChoice) {
		if (secondAssignmentBox == null) {
			return;
		}
		List<Choice> options = new ArrayList<>();
		Choice selectedFirst = firstAssignmentBox.getSelectedValue();
		if (selectedFirst != null) {
			options.addAll(assignments);
			options.remove(selectedFirst);
		}
		secondAssignmentBox.setItemsList(options, true);
		if (selectedFirst != null) {
			secondAssignmentBox.setSelectedItem(firstChoice);
		}
		secondAssignmentBox.setEnabled(selectedFirst != null);
	}

	protected void updateTokenMail(Area2 target) {
		boolean editable;
		editable = target.isMailLogInherited();
		setTokenMailEnabled(editable);
	}

	protected void setTokenMailEnabled(boolean editable) {
		if (editable) {
			tokenMailBox.setEnabled(true);
			tokenMailBox.setToolTipText(null);
		} else {
			// Disabling also clears the box, and the non-null tooltip is what setEditingInProgress
			// reads to keep it disabled.
			tokenMailBox.setSelected(false);
			tokenMailBox.setEnabled(false);
			tokenMailBox.setToolTipText(Messages.getString("areaeditor.er.notokenmaillog"));
		}
	}

	@Override
	public void setEditingInProgress(boolean editInProgress) {
		super.setEditingInProgress(editInProgress);
		nameField.setEditable(editInProgress);
		if (parentSelector != null) {
			// The selector is editable only while editing and only when no fixed parent is set.
			parentSelector.setEnabled(editInProgress && parentArea == null);
		}
		if(tokenMailBox != null) {
			// A tooltip marks the box as locked by setTokenMailEnabled, so it stays disabled even
			// while editing.
			tokenMailBox.setEnabled(editInProgress && tokenMailBox.getToolTipText() == null);
		}
		if(rawExportBox != null) {
			rawExportBox.setEnabled(editInProgress);
		}
		if (secondAssignmentBox != null) {
			// Depends only on the first box's pick, not on editInProgress.
			secondAssignmentBox.setEnabled(firstAssignmentBox.getSelectedValue() != null);
		}

	}

	@Override
	public String getTitle() {
		return Messages.getString("areaeditor.ti");
	}

	@Override
	public String getErrorMessage() {
		// The own-parent check applies only when the parent comes from the selector.
		if (parentArea == null && parentSelector != null) {
			Area2 selectedParent = (Area2) parentSelector.getValue();
			if (selectedParent != null && selectedParent.equals(area)) {
				return Messages.getString("areaeditor.er.notownparent");
			}
		}
		String name = nameField.getText();
		// Name checks run only when the name differs, by collated comparison, from the loaded one;
		// for a new area originalName is null, so they always run.
		if (!Messages.equalsCollated(originalName, name)) {
			String popupError = Stuff.checkRequiredField(name, Messages.getString("areaeditor.name"));
			if (popupError != null) {
				return popupError;
			}
			// At the instance limit, an existing area whose name starts with "schulung" (locale
			// lower case) may not be renamed to one that does not. Example: "Schulung 1" to
			// "Mathe" is refused, while "Schulung 2" passes.
			if (area != null && !Area2.isWithinInstanceLimit()) {
				String label = Messages.toLowerCaseLocale(originalName);
				if (label.startsWith("schulung")) {
					String lowerName = Messages.toLowerCaseLocale(nameField.getText());
					if (!lowerName.startsWith("schulung")) {
						return "Der Schulungsteilbereich darf nicht in einen Nichtschulungsteilbereich umbenannt werden, da sonst die erlaubte Anzahl an Teilbereichen überschritten würde.";
					}
				}
			}
			if(Area2.findByName(name, area) != null) {
				return Messages.getString("areaeditor.er.nameexists");
			}
		}
		if (moodleIdField != null) {
			String error = Initializer.getExtensions().validateMoodleId(area, moodleIdField.getText());
			if (error != null) {
				return error;
			}
		}
		// Last check, handed the edited area; it returns null in this class.
		return getExtraErrorMessage(area);
	}

	protected String getExtraErrorMessage(Area2 parent) {
		return null;
	}

	@Override
	public JComponent getFocusComponent() {
		return nameField;
	}

	@Override
	public void applyValue(Area2 value) {
		loadArea(value);
	}
}
