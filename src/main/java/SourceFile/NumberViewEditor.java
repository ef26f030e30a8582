/*
 * Shows a number question read-only. Its help text extends the base help with the item's minimum
 * and maximum, each formatted with the result number format. It produces no new items, so newItem
 * and createBlock return null.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 * @see NumberItem
 */
public class NumberViewEditor extends BaseQuestionEditor {
	private static final Logger logger = Logger
			.getLogger(NumberViewEditor.class.getName());

	public NumberViewEditor(boolean full) {
		super(full);
	}

	@Override
	protected ImageIcon getIcon() {
		return QuestionType2.NUMBER.getIcon();
	}
	@Override
	public String getTypeName() {
		return QuestionType2.NUMBER.getLabel();
	}

	protected StringBuilder buildNumberHelp(NumberItem e) {
		StringBuilder help = super.getHelpText(e);
		// The separator is added only after existing help, so an empty base help starts directly
		// with the minimum line.
		if (help.length() > 0) {
			help.append("<br/>");
		}
		appendText(help,
				Messages.getString("numeditor.minimum", Stuff.getResultNumberFormat().format(e.getMinValue())));
		help.append("<br/>");
		appendText(help,
				Messages.getString("numeditor.maximum", Stuff.getResultNumberFormat().format(e.getMaxValue())));
		return help;
	}

	public NumberItem newItem() {
		return null;
	}

	@Override
	protected StringBuilder getHelpText(AbstractQuestion item) {
		return buildNumberHelp((NumberItem) item);
	}

	@Override
	public Item createBlock() {
		return newItem();
	}
}
