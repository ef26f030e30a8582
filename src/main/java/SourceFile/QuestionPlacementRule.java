package SourceFile;

import java.util.Collection;

/**
 * Lehnt das Anlegen von Fragen in einer Vignette ab, wenn deren Katalog kein einfacher Katalog ist
 */
class QuestionPlacementRule implements ReportApplicabilityChecker {
	
	/**
	 * Erzeugt eine neue QuestionPlacementRule
	 */
	QuestionPlacementRule(KlausurView editor, ElementTypeRule fallback) {
		this.editor = editor;
		this.elementRule = fallback;
	}
	
	/*
	 * @see SourceFile.
	 * ReportApplicabilityChecker#reasonNotApplicableFor(java.util.Collection)
	 */
	@Override
	public String reasonNotApplicableFor(Collection<? extends Item<?>> items) {
		QuestionBlock selectedBlock = editor.getSelectedBlock();
		// Questions inside a vignette are allowed only when that vignette's catalog is simple; all
		// other cases go to the element-type rule.
		if (selectedBlock != null && selectedBlock.isVignette() && !KlausurView.isSimpleCatalog(selectedBlock.getCatalog())) {
			return Messages.getString("klausurview.er.questions.only.in.vignette.or.exam.part");
		}
		
		return elementRule.reasonNotApplicableFor(items);
	}

	private final ElementTypeRule elementRule;
	final KlausurView editor;
}
