/*
 * A plain JButton with its text, adding no behaviour of its own.
 */
package SourceFile;

import javax.swing.JButton;

/**
 * A button of the scoring panel of free text answers (submit, defer, undo).
 */
public class ScoringButton extends JButton {

	public ScoringButton(String text) {
		super(text);
	}
}
