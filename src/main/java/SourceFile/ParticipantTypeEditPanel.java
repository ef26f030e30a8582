/*
 * Extends the project name editor with a participant-type selector and, when the online portal
 * feature is allowed, a load-test checkbox. init creates the components, buildContent lays them
 * out, applyValue loads an Evaluation and narrows the selectable types by rights and state,
 * getErrorMessage checks whether a type change is allowed, and applyTo writes the type back.
 * getErrorMessage has side effects: it can show a confirmation dialog and reset the selection.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.Arrays;

import javax.swing.JPanel;

import net.miginfocom.layout.CC;

public class ParticipantTypeEditPanel extends ProjectNameEditPanel
{

	private AutoSizeComboBox participantTypeBox;

	private ListenedCheckBox checkLastTest;

	private Evaluation evaluation;

	@Override
	public void initComponents()
	{
		super.initComponents();

		// Programmatic resets are bracketed by setEnabledFlag(false) and setEnabledFlag(true), the
		// same bracket that applyValue uses.
		setEnabledFlag(false);

		participantTypeBox.setSelectedIndex(0);
		// checkLastTest exists only when init found the online portal feature allowed, so every
		// use checks it for null.
		if(checkLastTest != null) checkLastTest.setSelected(false);

		setEnabledFlag(true);
	}

	@Override
	protected void buildContent(JPanel pnl) {
		super.buildContent(pnl);

		pnl.add(GuiFactory.createLabel2(Messages.getString("qpnewproject.participanttype")+":"));
		pnl.add(participantTypeBox);
		if(checkLastTest != null)
		{
			pnl.add(GuiFactory.createLabel2(Messages.getString("qpnewproject.lasttest")+":"));
			pnl.add(checkLastTest, new CC().split(2));
			pnl.add(GuiFactory.createInfoButton(PortalSettings.loadTestFeatures.getLabel(), PortalSettings.loadTestFeatures.getDescription()));
		}

	}

	@Override
	public void init()
	{
		super.init();

		// These fields must exist before buildContent adds them to the panel, which is why they
		// are created in init.
		participantTypeBox = GuiFactory.createActionBox(this);

		participantTypeBox.setItemFormatter(ParticipantType.FORMATTER);
		participantTypeBox.setItems(Arrays.asList(ParticipantType.getSelectableTypes()));

		if(Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL))
		{
			checkLastTest = GuiFactory.createOptionBox(this);
		}

	}

	@Override
	public void applyValue(Evaluation project)
	{
		super.applyValue(project);

		setEnabledFlag(false);

		evaluation = project;

		// The item list is rebuilt on every apply because an earlier apply may have removed
		// entries from it.
		participantTypeBox.removeAllItems();
		participantTypeBox.setItems(Arrays.asList(ParticipantType.getSelectableTypes()));


		final ParticipantType participantType = evaluation.getParticipantType();
		// The user counts as a coordinator when the current project is the root area or the
		// evaluation's area grants coordinator rights.
		final boolean koord = Application.getCurrentProject().equals(Area2.getRoot())  || evaluation.getArea().hasCoordinatorRights();

		// This reads as "not coordinator" OR "invisible mapping with ratings". In either case the
		// three known-mapping types are removed except the current one. For example, a
		// non-coordinator on KNOWN_NO_MAPPING keeps only that known type in the list.
		if(!koord || participantType == ParticipantType.KNOWN_INVISIBLE_MAPPING && evaluation.hasRatings())
		{
			if(participantType != ParticipantType.KNOWN_W_MAPPING)
				participantTypeBox.removeItem(ParticipantType.KNOWN_W_MAPPING);

			if(participantType != ParticipantType.KNOWN_NO_MAPPING)
				participantTypeBox.removeItem(ParticipantType.KNOWN_NO_MAPPING);

			if(participantType != ParticipantType.KNOWN_INVISIBLE_MAPPING)
				participantTypeBox.removeItem(ParticipantType.KNOWN_INVISIBLE_MAPPING);
		}

		// The prototype is set after the removals so the box width fits the items that remain.
		participantTypeBox.setPrototypeToLongest();

		participantTypeBox.setSelectedItem(participantType);

		if(checkLastTest != null)
		{
			checkLastTest.setSelected(PortalSettings.loadTestFeatures.isEnabled(evaluation));
		}

		setEnabledFlag(true);

	}

	@Override
	public void setEditingInProgress(boolean editInProgress) {
		super.setEditingInProgress(editInProgress);

		participantTypeBox.setEnabled(editInProgress);
		if(checkLastTest != null)
		{
			// The checkbox is editable only while editing, with an evaluation applied whose name
			// contains "Lasttest".
			checkLastTest.setEnabled(editInProgress && evaluation != null && evaluation.getName().contains("Lasttest"));
		}
	}


	@Override
	public String getErrorMessage()
	{

		// The name comes first; with nothing applied yet there is no type to compare.
		String nameError = super.getErrorMessage();
		if(nameError != null || evaluation == null) return nameError;

		final ParticipantType participantType = (ParticipantType) participantTypeBox.getSelectedItem();
		ParticipantType oldValue = evaluation.getParticipantType();
		// An unchanged type passes without any further checks.
		if(participantType == oldValue) return null;

		// Switching to ANONYMOUS_NOGROUPS is allowed only while the evaluation has no
		// participants.
		if(participantType == ParticipantType.ANONYMOUS_NOGROUPS && !Participant.getAll(evaluation).isEmpty()) {
			return "Dieser Modus kann nur dann gewählt werden, wenn keine Befragten vorhanden sind.";
		}

		// Leaving ANONYMOUS_NOGROUPS is blocked as soon as any course has results.
		if(oldValue == ParticipantType.ANONYMOUS_NOGROUPS)
		{
			for (Course c : evaluation.getCourses()) {
				if(c.hasResults()) {
					return "Es sind bereits Fragebögen gedruckt, Sie können die Befragtenart daher nicht wechseln.";
				}
			}
		}


		// Once ratings exist, no change of type passes.
		if(evaluation.hasRatings())
		{
			return "Es sind bereits Bewertungen erfasst, Sie können die Befragtenart daher nicht wechseln.";
		}

		// is a local koordinator changing a project from a "known mapping" to another type?
		if(oldValue.isKnownSubtype() && !participantType.isKnownSubtype())
		{
			// This repeats the non-coordinator test from applyValue, so only users without
			// coordinator rights are asked to confirm.
			if(!Application.getCurrentProject().equals(Area2.getRoot()) && !evaluation.getArea().hasCoordinatorRights()) {


				final boolean confirm = GuiFactory.confirm("Befragtenart ändern",
						Stuff.wrapText(
								"Wenn Sie die Befragtenart ändern, können Sie diesen nicht auf \""+oldValue.getDisplayText()+"\" zurück ändern, da dieser von der Koordination von Hand gesetzt wurde und Sie nicht die Berechtigung haben, die Befragtenart \""+oldValue.getDisplayText()+"\" für ein Projekt in diesem Teilbereich einzustellen.\n\nWollen Sie die Befragtenart ändern?"
								, 100, true));

				// Confirming falls through to the final return null, so the change is accepted.
				if(confirm)
				{
					//on second thoughts: lets just change it.
				}
				else
				{
					//revert it back
					setEnabledFlag(false);
					// Declining restores the old type with the flag off and returns a message,
					// which blocks the save.
					participantTypeBox.setSelectedItem(oldValue);
					setEnabledFlag(true);

					return "Befragtenart nicht geändert";
				}
			}
		}

		return null;
	}

	@Override
	public void applyTo(Evaluation target) {
		super.applyTo(target);
		// The load-test setting is written only when the checkbox exists.
		target.setParticipantType((ParticipantType) participantTypeBox.getSelectedItem());

		if(checkLastTest != null)
		{
			PortalSettings.loadTestFeatures.setEnabled(target, checkLastTest.isSelected());
		}
	}
}
