/*
 * A rule editor that passes every constructor argument unchanged to TextAreaWithToolbar and
 * returns its text through buildVertical.
 */
package SourceFile;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Text area with toolbar for a rule or formula; subclasses supply the text area that checks the
 * rule as it is typed.
 */
public class RuleTextEditor extends TextAreaWithToolbar
{
	public RuleTextEditor(int maxLength, ValueChangeListener listener, AbstractBlockEditor<?> editorPanel,
			@NotNull Set<TextStyle2> styles, String name, IconButton2 trailerButton, IconButton2 ruleButton, int rows,
			int columns)
	{
		super(maxLength, listener, editorPanel, styles, name, trailerButton, ruleButton, rows, columns);
	}

	/** The rule text, see {@link #buildVertical()}. */
	public String getText()
	{
		// Every call rebuilds the text through buildVertical.
		return buildVertical();
	}
}
