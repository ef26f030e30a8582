/*
 * Logo kinds; toString returns the constant name, except for the questionnaire logo, which returns
 * a fixed key.
 */
package SourceFile;

public enum LogoType {
	LOGO_ANSWERSHEET, LOGO_QUESTIONNAIRE, LOGO_COVER_PDF;

	@Override
	public String toString() {
		String name = super.toString();
		if (this == LOGO_QUESTIONNAIRE) {
			return "klauslogo";
		} else {
			return name;
		}
	}

}
