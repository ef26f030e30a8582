/*
 * Text area for a block's validation rule; on each text change it validates the rule against the
 * edited block's variables and shows the result as its tooltip.
 */
package SourceFile;

import java.util.List;
import java.util.Map;

class RuleTextArea extends TextChangeArea
{
	final QuestionBlockEditor2 editor;

	RuleTextArea(QuestionBlockEditor2 editor, int rows, int columns, ValueChangeListener listener)
	{
		super(rows, columns, listener);
		this.editor = editor;
	}

	@Override
	protected void onTextChanged(String text)
	{
		// Reads the editor's current item, so a block must be loaded before any text change.
		var vars = ((QuestionBlock2)editor.item).getVariableMap(((QuestionBlock2)editor.item).getVariableScope());
        Map<String, List<String>> varMap = (Map<String, List<String>>) (Map) vars;
		ValidityRuleValidator validator = new ValidityRuleValidator(text, varMap);
		setToolTipText(validator.validate());
	}
}
