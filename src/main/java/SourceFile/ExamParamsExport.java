/*
 * Writes an exam's parameter sections to examparams.properties in the exam directory, adding a
 * metadata section with the default language and, if one exists, the paper back logo. configure
 * must run before execute: it fills the metadata and fixes the output file, and execute then
 * flattens all sections into that file.
 */
package SourceFile;

import de.talvano.common.Language;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

public class ExamParamsExport extends ActionTask {
    /**
     * Maps each section id to its key/value map; configure adds its metadata section to the map it
     * is given, so the caller's map gains that entry too.
     */
    private HashMap<String, HashMap<String, String>> settings;
    private File outputFile;

    public void configure(HashMap<String, HashMap<String, String>> settings, File examDir) {
        this.settings = settings;
        final HashMap<String, String> metadata = new HashMap<>();
        metadata.put("language", Language.getDefaultLanguage().getTwoLetterCode());
        // An IOException while reading the logo is reported and the export goes on, possibly
        // without the logo entries.
        try {
            LogoEntry logo = KlausApplication.getDatabase().getPaperSettings(QuestionnaireKind.NORMAL)
                    .getBackLogo(Language.getDefaultLanguage());
            if (logo != null) {
                metadata.put("paperlogo", ByteEncoder.encodeFile(logo.getFile(
                        Language.getDefaultLanguage()).getAbsolutePath()));
                metadata.put("paperlogomime", logo.getContent(Language.getDefaultLanguage()));
            }
        } catch (IOException e) {
            ErrorReporter.report("Could not export logo ", e, false, this, ExamParamsExport.class);
        }
        // Any existing "metadata" section in the given map is replaced.
        this.settings.put("metadata", metadata);
        this.outputFile = new File(examDir, "examparams.properties");
    }

    @Override
    public void execute() throws DataException {
        Properties prop = new Properties();
        // Flattening joins names with a dot; the import splits at the section name's length plus
        // one character. A setting without a value is left out, as the custom section does.
        for (String sectionId : settings.keySet()) {
            HashMap<String, String> section = settings.get(sectionId);
            for (String key : section.keySet()) {
                String value = section.get(key);
                if (value != null) prop.put(sectionId + "." + key, value);
            }
        }

        // Write failures surface as DataException; try-with-resources closes the stream either
        // way.
        try (FileOutputStream out = new FileOutputStream(outputFile)) {
            prop.store(out, null);
        } catch (IOException e) {
            throw new DataException(e);
        }
    }

    @Override
    public String getName() {
        return Messages.getString("examparams.export.ti");
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.DELAYED;
    }
}
