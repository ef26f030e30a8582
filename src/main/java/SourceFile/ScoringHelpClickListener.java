package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Listener für die Bewertungsschaltflächen des Katalogeditors.
 */
class ScoringHelpClickListener extends MouseAdapter {
	final KlausChoiceEditor editor;

	/**
	 * Konstruiert einen Listener.
	 * 
	 * @param editor
	 *            Zugehöriger Panel.
	 */
	ScoringHelpClickListener(KlausChoiceEditor editor) {
		this.editor = editor;
	}

	/**
	 * Übergibt das zur angeklickten Schaltfläche gehörende Bewertungsschema an die Klausuransicht.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		// A click from neither button passes a null scheme on to the export.
		ScoringScheme scheme = null;
		if (e.getSource().equals(editor.singleScoringButton)) {
			scheme = editor.singleScoringBox.calculateWidth();
		} else if (e.getSource().equals(editor.multiScoringButton)) {
			scheme = editor.multiScoringBox.calculateWidth();
		}

		// Hands the scheme of the clicked button to the exam view, with the second argument fixed
		// to true.
		KlausurView.getInstance().exportSolution(scheme, true);
	}
}
