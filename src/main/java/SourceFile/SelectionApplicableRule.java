/*
 * Checks whether a questionnaire-scope page break could be inserted at the position derived from
 * the last selected item. It reports a missing block or selection first, then a template conflict,
 * then the block's general error.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.Collection;

class SelectionApplicableRule implements ReportApplicabilityChecker {

	SelectionApplicableRule(KlausurView editor) {
		this.editor = editor;
		// The page break used as the template is built once, in the default language, and reused
		// for every check.
		questionnaireKey = new PageBreakItem(PageBreakScope.QUESTIONNAIRE, Language.getDefaultLanguage());
	}
	
	@Override
	public String reasonNotApplicableFor(Collection<? extends Item<?>> items) {
		if (editor.getSelectedBlock() == null) {
			return Messages.getString("generic.er.noelementselected");
		}
		if (items == null || items.isEmpty()) {
			return Messages.getString("generic.er.noelementselected");
		}

		// The last item of the selection decides
		Item<?> selection = null;	
		// A Collection has no index access, so the loop walks to the end and keeps the final
		// element.
		for (Item<?> item : items) {
			selection = item;
		}

		// This catches a collection whose last element is null.
		if (selection == null) {
			return Messages.getString("generic.er.noelementselected");
		}
		
        QuestionBlock selectedBlock = ElementController.resolveNode(selection, editor);
        int insertPos = ElementController.getInsertIndex(selectedBlock, selection, editor);
        // The check uses the resolved block, the insertion index it computes for the selection,
        // and the editor's item type.
        String conflict = selectedBlock.validateTemplate(questionnaireKey, insertPos, true, editor.getItemType());
        if (conflict != null) {
        	return conflict;
        }

		// Generic error message
		return selectedBlock.getErrorMessage();
	}

	private final PageBreakItem questionnaireKey;
	final KlausurView editor;
}
