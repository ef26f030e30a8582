/*
 * Loads, for one catalog, the languages of the questionnaires that use it and sorts them into
 * backup and regular sets. A questionnaire counts when its event is linked to the catalog directly
 * or when its event type has the catalog as default. Both lookup methods call load() first, so the
 * sets are filled before they are read.
 */
package SourceFile;

import de.talvano.common.Language;

import java.sql.Connection;
import java.util.HashSet;
import java.util.Set;

/**
 * Settings of the questionnaire language.
 */
class LanguageSettings extends LoadableEntity<FragenkatalogQuestionCatalog, Object> {

    /**
     * Languages of questionnaires whose type is anything other than the backup code.
     */
    private Set<Language> languages = new HashSet<Language>();
    private Set<Language> backupLanguages = new HashSet<Language>();

    /**
     * Creates a new language settings.
     *
     * @param owner the owning instance.
     */
    public LanguageSettings(FragenkatalogQuestionCatalog owner) {
        super(owner);
    }

    /**
     * Loads the languages of the questionnaires using this catalog, split into
     * backup and regular languages.
     */
    @Override
    protected boolean loadData(Object parameters) {
        // Clears both sets first, so a reload replaces the old contents instead of merging into
        // them.
        languages.clear();
        backupLanguages.clear();

        // SQL UNION drops duplicate (lang, type) rows. The two halves select the same columns, so
        // both placeholders refer to the one catalog.
        try (AbstractQuery lang = loaderCache.createQuery("( "
                + "SELECT questionnare.lang, questionnare.type "
                + "   FROM questionnare, veranstaltung, vatokatalog "
                + "   WHERE questionnare.veranstaltungid=vatokatalog.veranstaltungid "
                + "     AND veranstaltung.id=questionnare.veranstaltungid "
                + "     AND vatokatalog.fragenkatalog=?"
                + ")"
                + "UNION"
                + "( "
                + "SELECT questionnare.lang, questionnare.type "
                + "    FROM questionnare, veranstaltung, defaultcatalog "
                + "    WHERE veranstaltung.typ=defaultcatalog.vatyp "
                + "      AND veranstaltung.id=questionnare.veranstaltungid "
                + "      AND defaultcatalog.fragenkatalog=?"
                + ")")) {

            // Both placeholders get the same catalog id, one for each half of the union.
            lang.setIntParam(1, entity.getId());
            lang.setIntParam(2, entity.getId());

            ResultSetWrapper criticalRs = lang.executeQuery();
            // On a query error the sets stay empty and false is returned.
            if (lang.hasError()) {
                return false;
            } else {
                while (criticalRs.next()) {
                    int type = criticalRs.getInt(2);
                    Language lng = Language.getLanguage(criticalRs.getString(1));
                    // A language used by both backup and regular questionnaires is added to both
                    // sets.
                    if (type == QuestionnaireMode.TYPE_BACKUP.getCode()) {
                        backupLanguages.add(lng);
                    } else {
                        languages.add(lng);
                    }
                }
                return true;
            }
        }
    }

    /**
     * Saves the Language Settings to the database. This does nothing
     * as there are no modifying functions.
     */
    @Override
    protected boolean saveData() {
        return true; // dummy modul has no storage
    }

    /**
     * Nothing to delete.
     */
    @Override
    protected void deleteRows(Connection connection) {
    }

    /**
     * A null language asks whether any regular language exists: with {DE} the result is true, with
     * an empty set false.
     */
    public boolean hasLanguage(Language language) {
        load();
        return (language == null)
                ? !languages.isEmpty()
                : languages.contains(language);
    }

    /**
     * Works like hasLanguage, but on the backup set.
     */
    public boolean hasBackupLanguage(Language language) {
        load();
        return (language == null)
                ? !backupLanguages.isEmpty()
                : backupLanguages.contains(language);
    }
}
