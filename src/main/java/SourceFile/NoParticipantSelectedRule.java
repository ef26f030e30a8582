/*
 * Returns the localized no-participant-selected message for a null or empty selection, and null
 * otherwise.
 */
package SourceFile;

import java.util.Collection;

class NoParticipantSelectedRule implements ApplicabilityChecker {

    @Override
    public String reasonNotApplicableFor(Collection<?> selection) {
        return (null == selection || selection.isEmpty()) ? Messages.getString("klauspartiview.er.no.participant.selected") : null;
    }
}
