/*
 * Turns the catalogs from getCatalogs into a flat list of questionnaire rows: titles,
 * sub-headings, explanations, scale headings and footers, questions, images and manual page
 * breaks. processCatalog walks each catalog's questions in order. currentGroup, pendingHeading and
 * hasPendingText carry state between questions and catalogs, so a scale heading appears when the
 * scale changes and a footer closes the previous one. build runs all catalogs, closes the last
 * open scale, then puts selector rows at the front. items is never cleared, so a second build call
 * appends to the same list.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class QuestionListBuilder {
    private static final Logger LOGGER = Logger.getLogger(QuestionListBuilder.class.getName());
    private QuestionRule settings;
    /**
     * Rows build up over the builder's whole life; build returns this same Vector.
     */
    private Vector<QuestionnaireRow> items = new Vector<QuestionnaireRow>();

    /**
     * The scale whose heading is open. It is set back to null by titles, sub-headings, images and
     * footers, which ends the run.
     */
    private AnswerRange2 currentGroup;
    /**
     * Set by visible answerable questions (choice, scaled, number, free text, date) to record
     * whether tutor and non-tutor questions occur; insertSelectors reads both.
     */
    private boolean hasTutor, hasNonTutor;
    private Frage pendingHeading;
    /**
     * The catalog title waits until the first visible explanation or question, or is written at
     * once when titles are emitted.
     */
    private boolean hasPendingText;
    private boolean emitTitles;
    private boolean emitFooters;
    private boolean showTutors;
    private boolean keepScaleRepeats;
    /**
     * Stays 0 in this class and is passed to getAnswerWeight.
     */
    private int answerIndex;

    private Language language;

    protected QuestionListBuilder(QuestionRule settings, boolean emitTitles,
            boolean footers, boolean showTutors, boolean keepScaleRepeats, Language language) {

        this.showTutors = showTutors;
        this.emitFooters = footers;
        this.settings = settings;
        this.emitTitles = emitTitles;
        this.keepScaleRepeats = keepScaleRepeats;
        answerIndex = 0;
        this.language = language;
    }

    private void processCatalog(FragenkatalogQuestionCatalog catalog) {
        hasPendingText = settings.isEnabled() && !catalog.getTitle5().isEmpty();
        if (emitTitles) {
            addCatalogTitle(catalog);
        }

        pendingHeading = null;
        for (Frage frage : settings.getQuestions(catalog)) {
            // Hidden questions, whether tutor questions with tutors off or ones settings mark
            // invisible, still add a page break at their position.
            if (!showTutors && frage.isTutor() || !settings.isVisible(frage, null)) {
                addPageBreakIfNeeded(frage);
                continue;
            }
            if (frage.isMcChoice() || frage.isScaled() || frage.isNumber() || frage.isFreetext()
                    || frage.isDate()) {
                hasTutor |= frage.isTutor();
                hasNonTutor |= !frage.isTutor();
            }

            if (frage.isSubHeading()) {
                // A later sub-heading replaces one not yet written; with emitTitles it is written
                // at once.
                pendingHeading = frage;
                if (emitTitles) {
                    flushSubHeading();
                }
            } else if (frage.isExplanation()) {
                addCatalogTitle(catalog);
                flushSubHeading();
                items.add(QuestionnaireRow.newExplanation(frage.getLabel(language), frage));
            } else {
                // Works out whether this question continues the open scale. For example, an open
                // scale "bad"/"good"/"n/a" followed by a new group with the same texts counts as
                // equal when keepScaleRepeats is false, so neither a footer nor a new heading is
                // added; when it is true, only equals decides.
                boolean hadGroup = currentGroup != null;
                boolean equalGroup = false;
                AnswerRange2 group = null;
                if (settings.hasScale(frage)) {
                    group = settings.buildScale(frage, language);
                    if (group != null) {
                        equalGroup = group.equals(currentGroup)
                                || !keepScaleRepeats && isSameGroup(currentGroup, group);
                    }
                }

                if (hadGroup && settings.hasScale(frage) && equalGroup ||
                        !keepScaleRepeats && frage.isScaled() && isSameGroup(group, currentGroup)) {
                    hadGroup = false;
                }
                // The non-short-circuit ors have no side effects. A footer closes the open scale
                // before a changed scale, a waiting sub-heading or a waiting catalog title.
                if (hadGroup | pendingHeading != null | hasPendingText) {
                    flushScaleFooter();
                }

                // The title comes before the sub-heading; each of them also clears currentGroup
                // when written.
                addCatalogTitle(catalog);
                flushSubHeading();
                if (group != null && !equalGroup) {
                    currentGroup = group;
                    // A scale heading is added only in printable mode, but the scale is tracked
                    // either way.
                    if (settings.isPrintable()) {
                        items.add(QuestionnaireRow.newScaleHeading(currentGroup.getMin(language),
                                currentGroup.getMax(language), currentGroup.getRefuseText(language),
                                currentGroup.getPosition(), frage.getAnswerWeight(answerIndex)));
                    }
                }

                if (frage.isImage()) {
                    // An image ends the scale run without a footer.
                    addImage(frage);
                } else {
                    addQuestion(frage);
                }
            }

            addPageBreakIfNeeded(frage);
        }
    }

    private void addPageBreakIfNeeded(Frage frage) {
        // Adds a break when the question's block lists one at this question's order for the
        // builder's language; the open scale is first closed with a footer.
        SortedMap<Integer, Set<Language>> pageBreaks = frage.getQuestionBlock().getPageBreaks(PageBreakScope.QUESTIONNAIRE);
        Set<Integer> integers = pageBreaks.keySet();
        Integer order = frage.getOrder();
        if (integers.contains(order)) {
            Set<Language> languages = pageBreaks.get(order);
            if (languages.contains(language)) {
                flushScaleFooter();
                items.add(QuestionnaireRow.newManualPageBreak());
            }
        }
    }

    private void addImage(Frage frage) {
        items.add(QuestionnaireRow.newFullWidthImage(frage, frage.getImageFile(language)));
        currentGroup = null;
    }

    private void insertSelectors() {
        if (hasTutor) {
            if (settings.isFirstOnly()) {
                // Both selectors go in at index 0, so when both are added the lecturer selector
                // ends up before the tutor selector.
                items.insertElementAt(QuestionnaireRow.newTutorSelect(), 0);
            }
        }
        if (hasNonTutor && settings.isSingleton()) {
            if (emitFooters) {
                items.insertElementAt(QuestionnaireRow.newDozentSelect(), 0);
            }
        }
    }

    private void flushSubHeading() {
        if (pendingHeading != null) {
            items.add(QuestionnaireRow.newSubHeading(pendingHeading.getLabel(language), pendingHeading));
            pendingHeading = null;
            currentGroup = null;
        }
    }

    private void addQuestion(Frage question) {

        items.add(QuestionnaireRow.newQuestion(question));
    }

    private void addCatalogTitle(FragenkatalogQuestionCatalog catalog) {
        if (hasPendingText) {
            hasPendingText = false;
            String title = catalog.getText(language);
            // A blank title adds no row, but the scale run still ends.
            if (!Stuff.isEmpty(title, true))
                items.add(QuestionnaireRow.newTitle(title));
            currentGroup = null;
        }
    }

    private void flushScaleFooter() {
        if (currentGroup != null) {
            // The footer row is printable only, but the scale state is cleared in every case.
            if (settings.isPrintable())
                items.add(QuestionnaireRow.newScaleFooter());
            currentGroup = null;
        }
    }

    public Vector<QuestionnaireRow> build() {
        for (FragenkatalogQuestionCatalog catalog2 : getCatalogs()) {
            processCatalog(catalog2);
        }
        // Closes the scale left open by the last catalog.
        flushScaleFooter();
        insertSelectors();
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.log(Level.FINE, items.toString());
        return items;
    }

    protected abstract List<FragenkatalogQuestionCatalog> getCatalogs();

    private boolean isSameGroup(AnswerRange2 groupA, AnswerRange2 groupB) {
        // Two nulls count as the same. Otherwise min, max and refuse texts are compared with
        // collation, and the position is ignored.
        if (groupA == null) {
            return groupB == null;
        }
        if (groupB == null) {
            return false;
        }

        return Messages.equalsCollated(groupA.getMin(language), groupB.getMin(language)) && Messages
                .equalsCollated(groupA.getMax(language), groupB.getMax(language))
                && Messages.equalsCollated(groupA.getRefuseText(language), groupB.getRefuseText(language));
    }

}
