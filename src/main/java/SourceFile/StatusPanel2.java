/*
 * Status button that always reports itself as forced into the selected state.
 */
package SourceFile;

class StatusPanel2 extends IconToggleButton2 {
	public StatusPanel2(String title, String[] lines, String action) {
		super(title, lines, action);
	}

	@Override
	public boolean isForcedSelected() {
		return true;
	}
}
