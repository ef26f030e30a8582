/*
 * Writes the stored XML description of each questionnaire to one file per response language in a
 * target directory. configure or configureAllLanguages must run before execute;
 * configureAllLanguages passes a null language, so each questionnaire's own response languages are
 * used. execute picks a file-name layout by product mode and reports progress per questionnaire.
 * It then loads each language's XML through AnswerDao and writes it, turning a write failure into
 * ImportException.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class PaperQuestionnaireDescriptionExporter extends ActionTask {

    private List<Course> questionnaires;
    private File targetDir;
    private String baseName;
    private Language language;

    public void configureAllLanguages(List<Course> questionnaires, File targetDir, String baseName) {
        configure(questionnaires, targetDir, baseName, null);
    }

    public void configure(List<Course> questionnaires, File targetDir, String baseName, Language singleLanguage) {
        this.questionnaires = questionnaires;
        this.targetDir = targetDir;
        this.baseName = baseName;
        language = singleLanguage; // null if not single language
    }

    @Override
    public void execute() throws ImportException {
        int size = questionnaires.size();
        int counter = 0;
        // When the i18n feature is not allowed, no language suffix is ever added, even if several
        // languages are exported.
        boolean useLanguage = Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N);
        FileNameBuilder nameBuilder;
        if (Initializer.isQuestorPro()) {
            nameBuilder = new FileNameBuilder(baseName, PathMode.SURVEY);
        } else {
            nameBuilder = new FileNameBuilder(baseName, PathMode.VERANSTALTUNG);
        }
        for (Course fragebogen : questionnaires) {
            // counter++ passes the old value, so the first questionnaire reports 0 of size.
            fireProgress(counter++, size, "Papierfragebogen-Beschreibungen exportieren",
                    "Exportiere Beschreibung für " + fragebogen.getName15());
            List<Language> languages;
            if (language == null) {
                languages = fragebogen.getResponseLanguages();
            } else {
                languages = Collections.singletonList(language);
            }
            // A suffix such as "_de" is added only when the base name lacks "language", i18n is
            // allowed and more than one language is exported. For example, two languages give
            // names ending "_de.xml" and "_en.xml", while a single language gets no suffix, so its
            // names cannot collide.
            boolean includeLang = !Stuff.contains(baseName, "language") && useLanguage && languages.size() > 1;
            for (Language lang : languages) {
                AnswerDao data = AnswerDao.loadFromDB2(fragebogen.getLanguageId(lang));
                String xml = data.getXml();
                String suffix = "";
                if (includeLang) {
                    suffix = "_" + lang.getTwoLetterCode();
                }
                String filename;
                if (Initializer.isQuestorPro()) {
                    filename = nameBuilder.buildSurveyPath(fragebogen, lang, targetDir);
                } else {
                    filename = nameBuilder.buildPathForResult(fragebogen, fragebogen.getLecturer(), lang, targetDir);
                }
                // The built name is resolved against targetDir again, and the language suffix goes
                // between that name and ".xml".
                File target = new File(targetDir, filename + suffix + ".xml");
                // try-with-resources closes the writer even when writing fails. The first failing
                // file stops the whole export and leaves the files already written in place.
                try (FileWriter fw = new FileWriter(target)) {
                    fw.write(xml);
                } catch (IOException e) {
                    throw new ImportException("Konnte Datei nicht schreiben.", e);
                }
            }
        }
    }

    @Override
    public String getName() {
        return "Papierfragebogen-Beschreibungen exportieren";
    }

    @Override
    public String getImageIconName() {
        return "tb_person_dispatch_log";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

}
