/*
 * A word-wrapping text area that reports edits to a ValueChangeListener when its text is
 * committed, normally on focus loss through TextAreaFocusListener. Every document edit also passes
 * through TextFilterListener, installed in createDefaultModel, which sanitizes the text and
 * enforces maxLength. lastText holds the last committed or programmatically set text, and
 * commitText notifies only when the current text differs from it.
 */
package SourceFile;

import java.awt.Color;
import java.util.logging.Logger;

import javax.swing.JTextArea;
import javax.swing.text.Document;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/******************************************************************************
*                                                                             *
*                                 T E X T   A R E A                           *
*                                                                             *
******************************************************************************/

public class TextArea extends JTextArea implements TextInput {
	private static final Logger logger = Logger.getLogger(TextArea.class.getName());

	/**
	 * A value of -1, or any value of zero or less, means no length limit. TextFilterListener reads
	 * this field directly.
	 */
	int maxLength = -1;

	private Color background;

	private ValueChangeListener listener;

	@NonNls
	private String lastText;

	/***************************************/

	public TextArea(ValueChangeListener listener)
		{
		this(10,40,listener);
		}

	/***************************************/

	public TextArea(int rows, int columns, ValueChangeListener listener) {
		super(rows, columns);

		this.listener = listener;
		// The starting background is kept so setEditable(true) can restore it after a read-only
		// phase has cleared it.
		background = getBackground();

		setLineWrap(true);
		setWrapStyleWord(true);

		setFont(UiConstants.PLAIN_FONT_12);
		addFocusListener(new TextAreaFocusListener(this));
		}

	/***************************************/

	public TextArea(int rows, int columns, int maxLength, ValueChangeListener listener)
		{
		this(rows,columns,listener);

		this.maxLength = maxLength;
		}

	///////////////////////////////// JTextArea

	@Override
	public void setEditable(boolean b) {
		super.setEditable(b);
		if (b) {setBackground(background);} else {setBackground(null);}
		}

	/***************************************/

	public void commitText() {
		// A null lastText counts as empty, so clearing an area that was never set fires nothing,
		// while typing into it does fire.
		if (lastText == null ? !getText().isEmpty() : !lastText.equals(getText())) {
			notifyChanged();
			lastText = getText();
			}
		}

	/***************************************/

	protected void notifyChanged() {
		if (listener != null) {listener.valueChanged();}
		}

	/***************************************/

	@Override
	protected Document createDefaultModel() {
		// This runs during the JTextArea constructor, so the filter is attached before this
		// class's field initializers and constructor body run.
		Document doc = super.createDefaultModel();
		doc.addUndoableEditListener(new TextFilterListener(this,doc));
		return (doc);
		}

	///////////////////////////////// getters / setters

	@Override
	public void setText(@Nullable String t) {
		setTextInternal(t,true);
		}

	/***************************************/

	public void setTextInternal(@Nullable String t, boolean triggerListener) {
		super.setText(t);

		if (t != null) {setCaretPosition(0);}  // nur wenn auch gesetzt wurde!!!

		// With triggerListener true, the new text becomes the baseline and the next commit reports
		// nothing. TextFilterListener passes false, so its cleaned text is still reported.
		if (triggerListener) {lastText = t;}
		}

	/***************************************/

	@Override
	public void setListener(ValueChangeListener listener)
		{
		this.listener = listener;
		}
	}
