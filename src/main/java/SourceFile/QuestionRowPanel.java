/*
 * One row in the question selection dialog: a checkbox bound to the item's hidden flag, the item's
 * HTML text, and a smaller italic type label. A click anywhere on the row toggles the checkbox
 * through RowClickListener, and the checkbox listener then updates the item.
 */
package SourceFile;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import one.util.streamex.IntStreamEx;

class QuestionRowPanel extends ScrollablePanel {
	final QuestionSelectionDialog2 dialog;

	public QuestionRowPanel(final QuestionSelectionDialog2 owner, final SurveyItem2 definition) {
		super(new LC().alignY("center").wrapAfter(2));
		this.dialog = owner;
		this.setBorder(BorderFactory.createRaisedBevelBorder());
		final JCheckBox checkbox = new JCheckBox("", (Icon) null);
		// Registered before the initial state is set, so the first setSelected call writes the
		// same value back through setHidden; a checked box means the item is shown.
		checkbox.addItemListener(event -> definition.setHidden(!checkbox.isSelected()));
		checkbox.setSelected(!definition.isHidden());
		checkbox.setVerticalAlignment(SwingConstants.CENTER);
		checkbox.setBackground(owner.panel.getBackground());
		this.add(checkbox, new CC().spanY());
		this.add(new JLabel(HtmlUtils.wrapHtml(definition.toHtml(600))));
		String text = definition.getTypeName();
		if (definition.isMatrix()) {
			// For matrix items the label adds the total of the evaluator's per-answer counts, e.g.
			// counts 3, 5 and 2 give "(10 Bewertungen)".
			text = text + " (" + IntStreamEx.of(owner.getQuestionList().getEvaluator()
					.countAnswers((Question2) definition, true)).sum() + " Bewertungen)";
		}
		final JLabel typeLabel = new JLabel(HtmlUtils.wrapHtml(HtmlUtils.wrapItalic(text)));
		final Font font = typeLabel.getFont();
		// One point smaller than the label's default font, e.g. 12 becomes 11.
		typeLabel.setFont(font.deriveFont(Font.PLAIN, font.getSize() - 1));
		this.add(typeLabel);
		this.addMouseListener(new RowClickListener(this, owner, checkbox));
	}
}
