/*
 * A text field limited to numeric input by SwingHelpers.restrictInput, with accessors that read
 * and write its text as an int or a Double. Reads parse the raw text and fall back to a default,
 * null or NaN instead of throwing. setDouble formats the value through a shared locale formatter
 * and fits the result into maxLength. commit and commitValue both hand a pending edit to the
 * listener through notifyIfChanged.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.text.NumberFormat;

/******************************************************************************
*                                                                             *
*                             N U M B E R   F I E L D                         *
*                                                                             *
******************************************************************************/

public class NumberField extends GenericTextField {
	/**
	 * Shared by all instances. Grouping is switched off in the static block, so formatted values
	 * contain no thousands separators, which getDouble's parse could not read back.
	 */
	private static final NumberFormat formatter = NumberFormat.getInstance(Messages.getLocale2());

	static {
		formatter.setGroupingUsed(false);
		}

	public NumberField(int width, ValueChangeListener listener) {
		this(false, width, listener);
		}

	/***************************************/

	public NumberField(boolean decimal, int width, ValueChangeListener listener) {
		super(width,width,listener,false,null);
		SwingHelpers.restrictInput(getDocument(),decimal);
		}

	/***************************************/

	public NumberField(int width, ValueChangeListener listener, boolean limitSize) {
		// With limitSize the field is capped at 10 characters; otherwise null is passed for the
		// limit.
		super(width,width,listener,limitSize,limitSize ? 10 : null);
		SwingHelpers.restrictInput(getDocument(),false);
		}

	///////////////////////////////// getters and setters

	public int getInt() {
		return (getIntOrDefault(0));
		}

	public int getIntOrDefault(int def)
		{
		try {
			// Only plain integer text parses here. Decimal or empty text yields def; for example,
			// "12.5" or "" gives def.
			return (Integer.parseInt(getText()));
			}
		catch (NumberFormatException pe) {
		return (def);
			}
		}

	/***************************************/

	public void setInt(int valueToSet) {
		setText(String.valueOf(valueToSet));
		}

	/***************************************/

	public Double getDouble() {
		String text = getText();
		if (Stuff.isEmpty(text,true)) {return (null);}

		try {
			// Commas are swapped for dots, so "3,5" parses as 3.5. Unparsable text gives NaN here,
			// while getDoubleOrNull returns null for the same case.
			return (Double.parseDouble(text.replaceAll(",",".")));
			}
		catch (NumberFormatException e) {
			return (Double.NaN);
			}
		}

	/***************************************/

	public Double getDoubleOrNull()
		{
		try {
			String text = getText();
			if (Stuff.isEmpty(text,true)) {return (null);}

			return (Double.parseDouble(text.replaceAll(",",".")));
			}
		catch (NumberFormatException e) {
			return (null);
			}
		}

	/***************************************/

	public void setDouble(Double valueToSet) {
		if (valueToSet == null) {
			setText(null);
			}
		else {
			String valueStr = formatter.format(valueToSet);

			// Text that is too long is cut to its first maxLength characters only while the
			// integer part still fits. A value whose integer part has more digits than maxLength,
			// as counted by Stuff.digitCount, clears the field instead.
			if ((maxLength > 0) && (valueStr.length() > maxLength)) {
				if (Stuff.digitCount(valueToSet.longValue()) > maxLength) {
					setText(null);
					return;
					}

				valueStr = valueStr.substring(0,maxLength);
				}

			setText(valueStr);
			}
		}

	/***************************************/

	/**
	 * Passes a pending edit on to the change listener, see {@link #notifyIfChanged()}.
	 */
	public void commit() {
		notifyIfChanged();
		}

	/***************************************/

	public void commitValue() {
		notifyIfChanged();
		}
	}
