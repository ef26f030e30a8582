/*
 * Applies one language list to the open evaluation, to each course, to each question catalog and
 * to each normal paper-questionnaire settings section, saving each object and reporting progress
 * per item. setLanguages must be called before execute; with an empty list nothing changes.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class SetLanguagesTask extends ActionTask{

    private List<Language> languages = new ArrayList<>();

    @Override
    public void execute() {
        if (languages.isEmpty()) {
            return;
        }


        Evaluation evaluation = Application.getDatabase();
        evaluation.setLanguages(languages);
        evaluation.save();

        // The total counts courses and catalogs only, while paper sections continue the counter: 2
        // courses, 3 catalogs and 1 section give a total of 5 and progress calls with i from 0 to
        // 5.
        int total = evaluation.getCourseCount() + evaluation.getCatalogCount();

        int i = 0;
        for (Course course : evaluation.getCourses()) {
            fireProgress(i++, total, "Setze Sprachen", "Setze Sprache für " + Course.getTermName() + " " + course.getCourseName());
            course.setLanguages(languages);
            course.save();
        }

        for (FragenkatalogQuestionCatalog catalog : evaluation.getCatalogs()) {
            fireProgress(i++, total, "Setze Sprachen", "Setze Sprache für Katalog " + catalog.getCatalogName());

            // Catalogs get no language list; each chosen language that is neither the catalog's
            // own nor in use gets empty text. Choosing {A, B, C} for a catalog in A that uses B
            // sets C to "".
            Set<Language> languagesToRemove = new HashSet<>(languages);
            languagesToRemove.remove(catalog.getLanguage());
            languagesToRemove.removeAll(catalog.getLanguagesInUse());
            for (Language lang : languagesToRemove) {
                catalog.setTextUnchecked(lang, "");
            }
            catalog.save();
        }

        for (PaperSettings2 section : PaperSettings2.listForCourse(evaluation, QuestionnaireKind.NORMAL, false)) {
            fireProgress(i++, total, "Setze Sprachen", "Setze Sprache für Papierfragebogeneinstellungen " + section.getSectionName());
            section.setLanguages(languages);
            section.save();
        }
    }

    @Override
    public String getName() {
        return "Sprachen setzen";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.DELAYED;
    }

    public void setLanguages(List<Language> languages) {
        // Clearing before adding means a second call replaces the list rather than appending to
        // it.
        this.languages.clear();
        this.languages.addAll(languages);
    }
}
