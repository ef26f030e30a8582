/*
 * Swing view for a generic-participant page: it builds a two-column scrollable panel with a title
 * and a hint label, then lets a participant identity panel add its own rows. Refreshing loads the
 * identity panel and reloading saves it, so createContent must run before either, because
 * participantPanel is only set there. Finishing enqueues the participant creation task and
 * resetting enqueues deletion of all participants, both through the action runner.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class GenericParticipantPanel extends AbstractView implements
		PageStatusSource {

	private ParticipantIdentPanel participantPanel;

	private ParticipantsTab controller;

	public GenericParticipantPanel(final ParticipantsTab controller) {
		this.controller = controller;
		setBackground(Application.getConfig().getBackgroundColor());
		setOpaque(true);
	}

	@Override
	protected String isShowErrorDialog() {
		return Messages.getString("klausgenericparticipant.ti");
	}

	@Override
	protected JComponent createContent() {

		participantPanel = new ParticipantIdentPanel(false);

		// wrapAfter(2) lays components out in two columns, so each label spanning two cells takes
		// a full row.
		ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(2));
		panel.setBackground(Application.getConfig().getBackgroundColor());

		panel.add(GuiFactory.createLabel(Messages
				.getString("klausgenericparticipant.short.title"),
				UiConstants.BODY_BOLD_FONT), new CC().span(2, 1));
		panel
				.add(GuiFactory.createLabel2(Messages
						.getString("klausgenericparticipant.in.at.top")),
						new CC().span(2, 1).growY().shrinkY(0));

		participantPanel.layoutPanel(panel);

		return panel;
	}

	@Override
	public String getFinishError() {
		return Messages.getString("klausgenericparticipant.short.title");
	}

	@Override
	public String getTitleKey() {
		return "";
	}

	@Override
	public String getIconName() {
		return "verwalten";
	}

	@Override
	public String getAction() {
		// Returns the same message string as isShowErrorDialog.
		return isShowErrorDialog();
	}

	@Override
	public void refresh() {
		participantPanel.load();
	}

	@Override
	public void reload() {
		participantPanel.save();
	}

	@Override
	public boolean isRecognized() {
		return true;
	}

	@Override
	public boolean isComplete() {
		return true;
	}

	@Override
	public boolean isSkipped() {
		return true;
	}

	@Override
	public void reset() {
		ActionRunner.enqueueAction(new DeleteAllParticipantsAction(controller));
	}

	@Override
	public void finish() {
		createParticipants();
	}

	public static void createParticipants() {
		// Nothing is enqueued when any answer already exists.
		if (AnswerDao.anyExist()) {
			return;
		}

		ActionRunner.enqueueAction(new CreateParticipantsTask2());
	}
}
