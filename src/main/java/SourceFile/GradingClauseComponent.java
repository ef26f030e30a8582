/*
 * Builds and drives a settings panel for an optional grading clause: an on/off checkbox, two
 * percentage spinners, a rounding-method box, a name field and a group-assignment dialog button.
 * buildPanel creates every control and must run before loadSettings, updateResults or
 * saveSettings, which dereference fields that start as null. Control changes funnel into
 * updateResults, which recomputes the group from participants marked as referees, refreshes the
 * labels and marks the owner dirty. saveSettings writes the control values back into the database
 * parameters.
 */
package SourceFile;

import de.talvano.zensus.gui.Main;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class GradingClauseComponent {

    /**
     * Tooltip-kind status that the name key listener dispatches while the name field is empty.
     */
    final static StatusMessage NAME_EMPTY_MESSAGE = new StatusMessage(MessageKind.TOOLTIP, Messages.getString("aagradingclausecomponent.er.nameempty"));

	private ListenedCheckBox includeCheckBox = null;

	private JLabel sizeLabel = null;

	private JLabel averageLabel = null;

	private JLabel passedLabel = null;

	private SpinnerField lowerGradeField = null;

	private SpinnerField upperGradeField = null;

	private ActionButton createGroupButton = null;

	private AutoSizeComboBox groupTypeComboBox = null;

	/**
	 * updateResults reads this calculator's count, score, grade and name texts right after each
	 * calculate call.
	 */
	private GradeCalculator groupCalculator = new GradeCalculator();

	GenericTextField nameField;

	ScoringWidget owner;

	public GradingClauseComponent(ScoringWidget owner) {
		this.owner = owner;
	}

	public MigPanel buildPanel() {
		Evaluation database = Application.getDatabase();
		includeCheckBox = ComponentFactory.createOptionBox(AAClauseParams.aaClauseActivated.getLabel());
		sizeLabel = ComponentFactory.createLabel2("0");
		averageLabel = ComponentFactory.createLabel2("0 (0%)");
		passedLabel = ComponentFactory.createLabel2("0 (0%)");
		// Both spinners start from the stored parameter values, are bounded by each parameter's
		// minimum and maximum, and rerun updateResults on every change.
		lowerGradeField = ComponentFactory.createNumberSpinner(AAClauseParams.aaClausePercentage
		        .readInitialValue(database), AAClauseParams.aaClausePercentage.getMinimum(), AAClauseParams.aaClausePercentage.getMaximum(),
		        () -> updateResults());
		upperGradeField = ComponentFactory.createNumberSpinner(
		        AAClauseParams.aaClauseMinPercentage.readInitialValue(database),
		        AAClauseParams.aaClauseMinPercentage.getMinimum(), AAClauseParams.aaClauseMinPercentage.getMaximum(),
		        ()-> updateResults());

		GroupAssignmentDialog dialog = new GroupAssignmentDialog();
		// Each submit of the dialog reruns updateResults, so the labels are recomputed afterwards.
		dialog.setSubmitListener((SubmitListener3) () -> updateResults());
		createGroupButton = ComponentFactory.createDialogButton(Messages
				.getString("aagradingclausecomponent.bt.creategroup"), dialog);

		groupTypeComboBox = ComponentFactory.createActionBox(() -> updateResults());
		groupTypeComboBox.setItemArray(RoundMethod.getSelectableValues());

        nameField = ComponentFactory.createSizedField(20, 40);
        nameField.addKeyListener(new NameFieldKeyListener(this));
        nameField.addFocusListener(new NameFieldFocusListener(this));

		includeCheckBox.setBackground(Application.getConfig().getTitleColor());
		// Order matters: results are recomputed with the new checkbox state before saving, and
		// button states follow so the controls enable or disable with the checkbox.
		includeCheckBox.addActionListener(e -> {
			updateResults();
			saveSettings();
			updateButtonStates();
		});

        // Four columns per row: a right-aligned label, a left-aligned control, an unrelated gap,
        // then a second label and control pair.
        MigPanel p2 = new MigPanel(new LC().wrapAfter(4),
       			new AC().align("right").gap("rel").align("left").gap("unrel").align("right").gap("rel").
       			align("left"));

        p2.add(includeCheckBox, new CC().spanX(2).split(2).alignX("left"));
        p2.add(ComponentFactory.createButton(Messages.getString("aagradingclausecomponent.he.ti"), Messages
                    .getString("graphicalgrades.help.aaclause")));
        p2.add(ComponentFactory.createLabel2(AAClauseParams.aaClauseName.getLabel()));
        p2.add(nameField);

        p2.add(createGroupButton, new CC().alignX("left"));
        JLabel lbGroupSize = ComponentFactory.createLabel2(Messages.getString("aagradingclausecomponent.lb.groupsize"));
        lbGroupSize.setToolTipText(Messages.getString("gradesview.tt.group.size"));
        // skip(1) leaves the second column empty beside the group button, so the group-size label
        // lands in column three and its value in column four.
        p2.add(lbGroupSize, new CC().skip(1));
        p2.add(sizeLabel);

        p2.add(ComponentFactory.createLabel2(AAClauseParams.aaClausePercentage.getLabel()));
        p2.add(lowerGradeField.getSpinner());
        p2.add(ComponentFactory.createLabel2(AAClauseParams.aaClauseMinPercentage.getLabel()));
        p2.add(upperGradeField.getSpinner());
        p2.add(ComponentFactory.createLabel2(Messages.getString("aagradingclausecomponent.lb.average")));
        p2.add(averageLabel);
        p2.add(ComponentFactory.createLabel2(AAClauseParams.aaClauseRoundMethod.getLabel()));
        p2.add(groupTypeComboBox);

        p2.add(ComponentFactory.createLabel2(Messages.getString("aagradingclausecomponent.lb.aaclausepassed")));
        p2.add(passedLabel);

        return p2;
    }

	/**
	 * Pushes stored values into the controls, looking up the round method from its stored integer;
	 * the closing updateResults may then replace the loaded name with the calculator's name.
	 */
	public void loadSettings() {
		Evaluation database = Application.getDatabase();
		includeCheckBox.setSelected(AAClauseParams.aaClauseActivated.getBoolean(database));
		lowerGradeField.setValue(AAClauseParams.aaClausePercentage.getInt(database));
		upperGradeField.setValue(AAClauseParams.aaClauseMinPercentage.getInt(database));
		groupTypeComboBox.setSelectedItem(RoundMethod.fromValue(AAClauseParams.aaClauseRoundMethod
				.getInt(database)));

		String name = AAClauseParams.aaClauseName.readText(database);
        nameField.setText(name);

		updateButtonStates();

		updateResults();
	}

	private void updateResults() {
		List<Course> referees = new ArrayList<>();
		// Only participants whose extended attribute parses as "true", ignoring case, count as
		// referees; a missing or different value leaves them out.
		for (Course student : KlausApplication.getFilteredParticipants()) {
			if (Boolean.parseBoolean(student.getExtAtt(EvaluationOption.AA_CLAUSE_REFEREE))) {
				referees.add(student);
			}
		}

		groupCalculator.calculate(lowerGradeField.getDouble(), upperGradeField.getDouble(), referees,
				(RoundMethod) groupTypeComboBox.getSelectedItem(), includeCheckBox.isSelected(), nameField.getText());

        // The name is written back from the calculator, so the field shows the calculator's name
        // instead of the raw input.
        nameField.setText(groupCalculator.getName());

		// Forms "count of total": a count text of "3" with 10 referees gives "3 of 10", using the
		// localised word.
		StringBuilder sb = new StringBuilder();
		sb.append(groupCalculator.getCountText());
		sb.append(" ");
		sb.append(Messages.getString("generic.of"));
		sb.append(" ");
		sb.append(referees.size());
		sizeLabel.setText(sb.toString());
		sizeLabel.setToolTipText(Messages.getString("gradesview.tt.group.size.explanation", groupCalculator
				.getCountText(), String.valueOf(referees.size())));

		// A count text of exactly "0" means there is nothing to report, so both result labels show
		// a dash.
		if ("0".equals(groupCalculator.getCountText())) {
			averageLabel.setText("-");
			passedLabel.setText("-");
		} else {
			averageLabel.setText(groupCalculator.getScoreText());
			passedLabel.setText(groupCalculator.getGradeText());
		}
		owner.markDirty();
	}

	private void updateButtonStates() {
		boolean enabled = includeCheckBox.isSelected();

		// The dialog button needs the clause on and at least one filtered participant. Its tooltip
		// message depends on online or offline mode and is only set when the clause is on but the
		// list is empty; otherwise the tooltip is cleared.
		boolean canDoDialog = enabled;
		String message = null;
		if (canDoDialog) {
			canDoDialog = !KlausApplication.getFilteredParticipants().isEmpty();

			if (KlausApplication.isOnlineMode()) {
				message = Messages.getString("aagradingclausecomponent.tt.er.noresults");
			} else {
				message = Messages.getString("aagradingclausecomponent.tt.er.noparticipants");
			}
		}

		createGroupButton.setEnabled(canDoDialog);
		if (canDoDialog) {
			createGroupButton.setToolTipText(null);
		} else {
			createGroupButton.setToolTipText(message);
		}

		lowerGradeField.setEnabled(enabled);
		upperGradeField.setEnabled(enabled);
		groupTypeComboBox.setEnabled(enabled);
        nameField.setEditable(enabled);
    }

	public void saveSettings() {
		Evaluation database = Application.getDatabase();

		// The round method is stored only when one is selected; the other values are always
		// written.
		if (groupTypeComboBox.getSelectedItem() != null) {
			AAClauseParams.aaClauseRoundMethod.setInt(database, ((RoundMethod) groupTypeComboBox
					.getSelectedItem()).getValue());
		}
		AAClauseParams.aaClauseActivated.setBoolean(database, includeCheckBox.isSelected());
		AAClauseParams.aaClausePercentage.setInt(database, lowerGradeField.getInt());
		AAClauseParams.aaClauseMinPercentage.setInt(database, upperGradeField.getInt());

        String name = nameField.getText();
        // An empty name becomes the parameter's default text, which is also put back into the
        // field so it matches what is stored.
        if (name.isEmpty()) {
            name = AAClauseParams.aaClauseName.readDefaultText(database);
            nameField.setText(name);
        }

        AAClauseParams.aaClauseName.writeText(database, name);

        Main.markDocumentModified();
    }
}
