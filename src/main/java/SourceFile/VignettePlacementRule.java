/*
 * Rejects creating a vignette in the editor's selected block in two cases, and otherwise hands the
 * check to the next rule. The first case is a vignette with more than two children; the second is
 * any block inside a vignette.
 */
package SourceFile;

import java.util.Collection;

/**
 * Prüft, ob im ausgewählten Block eine Vignette angelegt werden darf
 */
class VignettePlacementRule implements ReportApplicabilityChecker {
	
	/**
	 * Erzeugt eine neue VignettePlacementRule
	 */
	VignettePlacementRule(KlausurView editor, ReportApplicabilityChecker next) {
		this.editor = editor;
		this.next = next;
	}

	/*
	 * @see SourceFile.
	 * ReportApplicabilityChecker#reasonNotApplicableFor(java.util.Collection)
	 */
	@Override
	public String reasonNotApplicableFor(Collection<? extends Item<?>> items) {
		QuestionBlock block = editor.getSelectedBlock();
		// With no selected block, the decision is left entirely to the next rule.
		if (block != null) {
			// A vignette with 3 children is rejected here, while one with 2 passes on to the next
			// test.
			if (block.isVignette() && block.getChildCount() > 2) {
				return Messages.getString("klausurview.er.vignette.only.in.exam.part");
			}
			if (block.isVignetteBlock()) {
				return Messages.getString("klausurview.er.vignette.not.in.vignette");
			}
		}
		
		return next.reasonNotApplicableFor(items);
	}
	
	private final ReportApplicabilityChecker next;
	final KlausurView editor;
}
