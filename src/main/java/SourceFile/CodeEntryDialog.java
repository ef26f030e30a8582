/*
 * Base dialog for typing a correction value into one or more upper-case fields for a recognized
 * question. loadQuestion picks the question and its number format from the page data, and
 * subclasses supply the field count and the show logic. createContent builds the fields that
 * getFocusComponent and clearFields rely on, so it must run before either of them.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;
import de.talvano.zensus.paper.RecoPageData;
import de.talvano.zensus.paper.RecoQuestionData;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public abstract class CodeEntryDialog extends ZensusDialog {

	protected RecoQuestionData question;

	protected UpperCaseTextField[] answerFields;

	protected JLabel[]            answerLabels;

	protected JLabel              valueLabel;

	protected String              questionFormat;

	CodeEntryDialog(String title) {
		super(title);
	}

	public void loadQuestion(RecoPageData page, String id) {
		// Must be called before getQuestionId, which reads the question set here.
		question = page.getQuestion(id);
		questionFormat = question.getNumberQuestionFormat();
	}

	@Override
	public JComponent getFocusComponent() {
		return answerFields[0];
	}

	protected abstract int getFieldCount();

	@Override
	public abstract void onShow();

	void clearFields() {
		// Each text is set to null, then pack lets the dialog fit the emptied fields.
		for (int i = 0; i < getFieldCount(); i++) {
			answerFields[i].setText(null);
		}
		pack();
	}

	public String getQuestionId() {
		return question.getId();
	}

	@Override
	public JComponent createButtonPanel() {
		ScrollablePanel buttonPanel = (ScrollablePanel) super.createButtonPanel();
		JButton clearButton = GuiFactory
				.createButton("Löschen");
		clearButton
				.setToolTipText("Löscht diese Korrektureingabe - einzelne Ziffern/Buchstaben sind danach wieder aktiv");
		clearButton.addActionListener(new ClearFieldsListener(this));
		buttonPanel.add(clearButton);
		return buttonPanel;
	}

	@Override
	public JComponent createContent() {
		valueLabel = GuiFactory.createLabel();
		// With hideMode 3, hidden labels and fields take no room in the layout.
		ScrollablePanel p = new ScrollablePanel(new LC().hideMode(3));
		p.add(GuiFactory.createLabel2("Wert eintragen:"), new CC().spanX()
				.wrap());
		p.add(valueLabel, new CC().spanX().wrap());
		answerFields = new UpperCaseTextField[getFieldCount()];
		// There is one label more than there are fields: label i precedes field i and the last
		// label follows the last field. With two fields the order is label, field, label, field,
		// label.
		answerLabels = new JLabel[getFieldCount() + 1];
		for (int i = 0; i <= getFieldCount(); i++) {
			answerLabels[i] = GuiFactory.createLabel();
			answerLabels[i].setVisible(false);
			p.add(answerLabels[i]);
			if (i < getFieldCount()) {
				answerFields[i] = GuiFactory.createContentPanel();
				if (i > 0) {
					// Only the first field starts visible, and all labels start hidden.
					answerFields[i].setVisible(false);
				}
				p.add(answerFields[i]);
			}
		}
		// An empty label takes the remaining width, so the fields stay on the left.
		p.add(GuiFactory.createLabel(), new CC().pushX().growX());
		return p;
	}
}
