package SourceFile;

import java.util.Locale;

import javax.swing.FocusManager;

import org.apache.commons.lang3.StringUtils;

/**
 * A small edit field that can convert its contents to upper case and moves the
 * focus on once the maximum length is reached.
 */
public class UpperCaseTextField extends TextField2 implements
		ValueChangeListener {
	public UpperCaseTextField() {
		super(10, null);
		setChangeListener(this, true);
		addFocusListener(new FocusCaretResetListener(this));
	}

	@Override
	public void setText(final String s) {
		super.setText(s);
	}

	@Override
	public void setMaxLength(final int temp) {
		super.setMaxLength(temp);
		// For example, a maximum of 10 gives 11 columns.
		setColumns(temp + 1); // 1 char extra for good measure.
	}

	public void padLeft(final char with) {
		final String content = getText();
		// Content already at or beyond the maximum length is left unchanged.
		if(content.length() < getMaxLength())
			setText(StringUtils.leftPad(content, getMaxLength(), with));
	}

	public void padRight(final char with) {
		final String content = getText();
		if(content.length() < getMaxLength())
			setText(StringUtils.rightPad(content, getMaxLength(), with));
	}

	/**
	 * React to changes of the contents.
	 */
	@Override
	public void valueChanged() {
		// Conversion runs only when autoUpperCase is false, despite the name.
		if(! autoUpperCase) {
			final String temp = getText();
			final String converted = temp.toUpperCase(Locale.GERMAN);

			if(! Messages.equalsCollated(temp, converted)
					&& temp.length() == converted.length()) {
				final int cCaretPos = getCaretPosition();
				setText(converted);
				setCaretPosition(cCaretPos);
			}
		}
		// Reaching the maximum length moves focus to the next component.
		if(getCaretPosition() == getMaxLength())
			FocusManager.getCurrentManager().focusNextComponent();
	}

	private boolean autoUpperCase = true;

	public void setAutoUpperCase(boolean autoUpperCase) {
		this.autoUpperCase = autoUpperCase;
	}
}
