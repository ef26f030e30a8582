/*
 * Settings page for anonymous participants: a count spinner beside the controls of a
 * ParticipantIdentPanel. createContent creates both controls, so it has to run before refresh,
 * reload or finish use them. refresh loads the stored ident setting, shows the current course
 * count and locks both controls once answers exist. finish queues a CreateParticipantsTask only
 * when the spinner differs from the course count. reset queues deletion of all participants
 * through the owning tab.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.awt.Dimension;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JSpinner;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class AnonParticipantsPanel extends AbstractView implements
		PageStatusSource {

	private ParticipantIdentPanel anonymousSetting;
	private SpinnerField countField;
	/**
	 * Tab handed to the delete action in reset; it must be non-null by then.
	 */
	private ParticipantsTab owner;

	public AnonParticipantsPanel(ParticipantsTab participantsTab) {
		this.owner = participantsTab;

		setBackground(Application.getConfig().getBackgroundColor());
		setOpaque(true);
	}

	@Override
	protected String isShowErrorDialog() {
		return Messages.getString("klausanonparticipants.ti");
	}

	@Override
	protected JComponent createContent() {

		anonymousSetting = new ParticipantIdentPanel(true);

		countField = GuiFactory.createNumberSpinner(20, 0, 2000, null);
		countField.setMaximumSize(countField.getPreferredSize());
		JSpinner spinner = countField.getSpinner();
		spinner.setPreferredSize(new Dimension(100, 22));
		spinner.setMinimumSize(new Dimension(100, 22));

		// Two columns: the title and intro labels span both, the count label sits right-aligned
		// beside the spinner, and the ident panel then appends its own rows.
		ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(2));
		panel.setBackground(Application.getConfig().getBackgroundColor());
		panel.add(GuiFactory.createLabel(Messages
				.getString("klausanonparticipants.short.title"),
				UiConstants.BODY_BOLD_FONT), new CC().span(2, 1));
		panel.add(
				GuiFactory.createLabel2(Messages
						.getString("klausanonparticipants.in.at.top")), new CC()
						.span(2, 1).growY().shrinkY(0));
		panel.add(GuiFactory.createLabel2(Messages
				.getString("klausanonparticipants.number.of.participants")),
				new CC().alignX("right"));
		panel.add(spinner);
		anonymousSetting.layoutPanel(panel);

		return panel;
	}

	@Override
	public String getFinishError() {
		return Messages.getString("klausanonparticipants.short.title");
	}

	@Override
	public String getTitleKey() {
		return "";
	}

	@Override
	public String getIconName() {
		return "verwalten";//$NON-NLS-1$
	}

	@Override
	public String getAction() {
		return isShowErrorDialog();
	}

	@Override
	public void refresh() {
		refresh2();
	}

	/**
	 * With any answer stored, the ident settings and the count spinner are disabled; with none,
	 * both are enabled again.
	 */
	private void refresh2() {
		anonymousSetting.load();
		countField.setValue(Application.getDatabase().getCourses().size());
		boolean anyExist = AnswerDao.anyExist();
		anonymousSetting.setControlsEnabled(!anyExist);
		countField.setEnabled(!anyExist);
	}

	@Override
	public void reload() {
		anonymousSetting.save();
	}

	@Override
	public boolean isSkipped() {
		return true;
	}

	@Override
	public void finish() {
		// Work is queued only on a difference. With 25 courses, a spinner value of 30 adds five
		// courses and a value of 20 detaches the last five.
		if (Application.getDatabase().getCourses().size() != countField.getInt()) {
			createParticipants(countField.getInt());
		}
	}

	public static void createParticipants(int number) {
		CreateParticipantsTask action = new CreateParticipantsTask(number);
		ActionRunner.enqueueAction(action);
	}

	@Override
	public void reset() {
		// Throws a NullPointerException before anything is queued.
		Objects.requireNonNull(owner);
		ActionRunner.enqueueAction(new DeleteAllParticipantsAction(owner));
	}

	@Override
	public boolean isRecognized() {
		return true;
	}

	@Override
	public boolean isComplete() {
		return false;
	}
}
