/*
 * Left, center and right alignment; toString returns the capitalised English word for each
 * constant.
 */
package SourceFile;

public enum Alignment2 {

	LEFT,

	CENTER,

	RIGHT;

	@Override
	public String toString() {

		String str = "";

		switch (this) {
		case LEFT:
			str = "Left";
			break;
		case CENTER:
			str = "Center";
			break;
		case RIGHT:
			str = "Right";
			break;
		default:
			break;
		}

		return str;
	}
}
