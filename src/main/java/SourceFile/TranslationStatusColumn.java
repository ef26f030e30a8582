/*
 * Translation status column of the language table. For each row's language it checks every
 * question catalog of the course, then the questionnaire notice text, and returns the first
 * problem found or "OK". The formatter passed in formats the names of untranslated catalogs;
 * LanguageTableModel passes null.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class TranslationStatusColumn extends TableColumn2<String> {
    private final LanguageTableModel source;

    /** Format zum Ausgeben der Kataloge. */
    private Formatter formatter;

    public TranslationStatusColumn(LanguageTableModel model, Formatter formatter) {
        this.source = model;
        this.formatter = formatter;
    }

    @Override
    public String getName3() {
        return "Übersetzung";
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    public String getValue(int rowIndex) {
        // A course without catalogs reports "Keine Kataloge" before any language check, so the
        // notice text is never examined in that case.
        Vector<FragenkatalogQuestionCatalog> mapping = source.course.getAllGroups();
        if (mapping.isEmpty()) {
            return "Keine Kataloge";
        }

        Language lang = source.languageAt(rowIndex);
        List<FragenkatalogQuestionCatalog> unavail = new ArrayList<>();
        for (FragenkatalogQuestionCatalog group : mapping) {
            if (!group.isTranslatedTo(lang)) {
                unavail.add(group);
            }
        }

        if (!unavail.isEmpty()) {
            // All untranslated catalogs are collected before joining, so the message names each of
            // them, not only the first.
            return "Unvollständig: " + Stuff.join(unavail, ",", " und ", false, formatter);
        }

        // Alle Kataloge sind übersetzt, nun noch der Fragebogenhinweistext
        WebBox webBox = source.course.getWebBox();
        // The notice text counts only when it is translated into at least one language. A missing
        // web box, or one with no translation at all, passes.
        if (webBox != null && webBox.hasAnyTranslation()) {
            if (!webBox.hasTranslation(lang)) {
                return "Unvollständiger Fragebogenhinweistext";
            }
        }

        return "OK";
    }

    @Override
    public String getLabel() {
        return "Wenn hier OK steht, sind alle zugeordneten Kataloge und der Fragebogenhinweistext vollständig in diese Sprache übersetzt worden.";
    }
}
