/*
 * Title and text both return getValue(); subclasses supply reading, writing and formatting of the
 * value.
 */
package SourceFile;

public abstract class ValueAccessor<T> {

	public String getTitle() {
		return getValue();
	}

	public abstract String getValue();

	public String getText() {
		return getValue();
	}

	public abstract void setValue(T value);

	public abstract String formatValue(T value);

}
