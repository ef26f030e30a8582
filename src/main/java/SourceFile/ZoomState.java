/*
 * Names the parts of a scanned page that the recognition view can zoom to, each with the focus id
 * the view looks up.
 */
package SourceFile;

/**
 * What the page view of the recognition panel is zoomed on. The order matters: the corner states
 * TL, TR, BL and BR must keep the ordinals 2 to 5, which RecoPanel switches on. The label is the
 * focus id the page view uses for the state.
 */
public enum ZoomState {
	ZOOMED_OUT("ALL"),
	QUEST_ZOOM(null),
	TL("TL"),
	TR("TR"),
	BL("BL"),
	BR("BR"),
	/**
	 * The corner view of the corner and calibration tabs, without a single corner in focus.
	 */
	PSEUDO_CORNER("NONE"),
	ID("ID"),
	BARCODE128("BARCODE128");

	private final String label;

	ZoomState(String label) {
		this.label = label;
	}

	/**
	 * @return the focus id of the state; null for QUEST_ZOOM, whose focus is the selected question
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @param questionIndex the index of the question to show, or -1 for none
	 * @return QUEST_ZOOM for a question, ZOOMED_OUT for none
	 */
	public static ZoomState fromValue(int questionIndex) {
		// Any negative index means no question, not only -1, so -5 also gives ZOOMED_OUT.
		return questionIndex < 0 ? ZOOMED_OUT : QUEST_ZOOM;
	}

	public boolean isCorner() {
		// PSEUDO_CORNER counts as a corner too, although it focuses none of the four.
		return this == TL || this == TR || this == BL || this == BR || this == PSEUDO_CORNER;
	}
}
