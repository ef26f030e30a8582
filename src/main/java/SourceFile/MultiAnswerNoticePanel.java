/*
 * Holds the content of the dialog that asks whether a single-choice question with several correct
 * answers should be saved as multi. saveShowAgainChoice stores the checkbox in the klausMcSglMa
 * preference, which ChoiceQuestionEditor reads to skip the dialog.
 */
package SourceFile;

import net.miginfocom.layout.LC;

/**
 * Frage an Anwender, ob Frage mit single als multi abgespeichert werden soll
 */
class MultiAnswerNoticePanel extends ScrollablePanel {

	private final ListenedCheckBox showAgainCheckBox;

	MultiAnswerNoticePanel() {
		// One component per row, with a minimum width of 300.
		super(new LC().wrapAfter(1).minWidth("300"));
		showAgainCheckBox = GuiFactory.createCheckBox(
				Messages.getString("exammceditor.cb.singlesel-multi.true.answers.sont.show.again"));
		add(GuiFactory.createMessageLabel(Messages.getString("exammceditor.er.singlesel-multi.true.answers")));
		add(showAgainCheckBox);
	}

	void saveShowAgainChoice() {
		RecoParams.klausMcSglMa.setBoolean((TextStore) Application.getDatabase(), showAgainCheckBox.isSelected());
	}

}
