/*
 * Free-text survey item that stores its question text HTML-escaped and reports itself as free
 * text.
 */
package SourceFile;

public class FreeTextQuestion2 extends TextualItem {

	/**
	 * 
	 * @param text the question
	 */
	public FreeTextQuestion2(String text) {
		super();
		setText(text);
	}

	@Override
	public boolean isFreeText() {
		return true;
	}

	@Override
	public String getTypeName() {
		return "Freitextfrage";
	}
}
