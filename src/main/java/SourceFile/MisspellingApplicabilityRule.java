/*
 * Decides the misspelling button's state by asking the owner's correction action why it cannot run
 * on all tree items. It sets the catalog first, the same way CorrectMisspellingListener does, and
 * ignores the items passed in.
 */
package SourceFile;

import java.util.Collection;

class MisspellingApplicabilityRule implements ReportApplicabilityChecker {

	/** Erstellt eine MisspellingApplicabilityRule */
	MisspellingApplicabilityRule(AnswerRangeEditor owner) {
		this.owner = owner;
	}
	
	/*
	 * @see SourceFile.ReportApplicabilityChecker#reasonNotApplicableFor(java.util.Collection)
	 */
	@Override
	public String reasonNotApplicableFor(Collection<? extends Item<?>> items) {
		Collection selection = owner.treePanel.getItems();
		owner.correctAction.setCatalog(owner.treePanel.getCatalog());
		return owner.correctAction.checkDisabledReason(selection);
	}


	final AnswerRangeEditor owner;
}
