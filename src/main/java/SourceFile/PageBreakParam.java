/*
 * Maps a yes/no setting onto whether the participant-id root block has any questionnaire-scope
 * page break, using the strings "true" and "false".
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.Collections;

public class PageBreakParam implements ExamSetting {

    public PageBreakParam() {
        super();
    }

    @Override
    public String getValue() {
        return String.valueOf(hasQuestionnaire());
    }

    @Override
    public String getDisplayValue(String storedValue) {
        // Any stored text other than a case-insensitive "true" displays as no.
        return Messages.getString(Boolean.parseBoolean(storedValue) ? "generic.yes" : "generic.no");
    }

    private boolean hasQuestionnaire() {
        return !KlausApplication.getParticipantIdModel().getRootBlock().getPageBreaks(PageBreakScope.QUESTIONNAIRE).isEmpty();
    }

    @Override
    public String getStorageKey() {
        return "page.break.after.matrikel";
    }

    @Override
    public void setValue(String newValue) {
        QuestionBlock3 part = KlausApplication.getParticipantIdModel().getRootBlock();
        // All breaks of the block are removed first, so "false" leaves none, and "true" leaves
        // exactly the one added below: at position 2, for the default language only.
        part.resetPageBreaks();
        if(Boolean.parseBoolean(newValue))
            part.addPageBreak(2, PageBreakScope.QUESTIONNAIRE, Collections.singleton(Language.getDefaultLanguage()));
        part.save();
    }

    @Override
    public String getLabel() {
        return Messages.getString("participantselfident.la.insert.pagebreak.after.idno");
    }
}
