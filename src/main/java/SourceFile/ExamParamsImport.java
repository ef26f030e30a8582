/*
 * Reads examparams.properties from an exam directory into the metadata, dbparams and custom
 * sections, checks that the exam's language matches the default language, restores the paper logo
 * into a temporary file and then imports scoring rules from the same directory. setExamDir must be
 * called before execute because it creates the section maps. The getters give meaningful results
 * only after execute has finished.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

public class ExamParamsImport extends ActionTask {
    private HashMap<String, HashMap<String, String>> params;
    private File examDir;
    private String paperLogoMime;
    private File paperLogoFile;

    /**
     * Only these sections are recognised in the file; a key that starts with none of them is
     * dropped.
     */
    private static final String[] SECTIONS = {"metadata", "dbparams", "custom"};

    public void setExamDir(File examDir) {
        this.examDir = examDir;
        params = new HashMap<>();
        for (String section : SECTIONS) {
            params.put(section, new HashMap<>());
        }
    }

    @Override
    public void execute() throws DataException {
        try {
            // A missing entry is an error here, whereas ScoringRulesImport simply returns when
            // scoring.json is missing.
            File examParamsFile = ZipUtil.extractEntry(examDir, "examparams.properties");
            if (examParamsFile == null)
                throw new DataException(Messages.getString("examparams.import.no.params.error"));
            Properties prop = new Properties();
            InputStream input = null;

            try {
                input = new FileInputStream(examParamsFile);
                prop.load(input);
            } finally {
                if (input != null)
                    input.close();
            }

            // Each key is routed by prefix, and the section name plus its separator character is
            // stripped: "dbparams.foo=1" becomes foo=1 in dbparams.
            for (Enumeration en = prop.keys(); en.hasMoreElements(); ) {
                String key = (String) en.nextElement();
                String value = prop.getProperty(key);
                for (String section : SECTIONS) {
                    if (key.startsWith(section))
                        putParam(section, key.substring(section.length() + 1), value);
                }
            }
            // A file written under a different default language is refused before any logo or
            // scoring rule is touched.
            Language language = Language.getLanguage(params.get("metadata").get("language"));
            if (!Language.getDefaultLanguage().equals(language))
                throw new DataException(Messages.getString("examparams.import.wrong.language.error"));

            paperLogoMime = params.get("metadata")
                    .get("paperlogomime");
            // Only a non-empty MIME type triggers the logo step; the temp file's extension is
            // derived from that type and the paperlogo entry is decoded into the file.
            if (!Stuff.isEmpty(paperLogoMime)) {
                paperLogoFile = TempFiles.createTempFile("logofile", "." + MimeTypes.getExtensionForMimeType(paperLogoMime));
                ByteEncoder.decodeToFile(params.get("metadata")
                        .get("paperlogo"), paperLogoFile.getAbsolutePath());
            }

            // Scoring rules come last, so they are imported only when the parameter, language and
            // logo steps succeeded.
            new ScoringRulesImport(examDir).execute();

        } catch (IOException e) {
            throw new DataException(Messages.getString("filedb.er.could.not.read"), e);
        }
    }

    /**
     * Creates the section map on demand when it is absent; setExamDir normally creates all three
     * beforehand.
     */
    private void putParam(String sect, String param, String value) {
        HashMap<String, String> sec = params.get(sect);
        if (sec == null) {
            sec = new HashMap<>();
            params.put(sect, sec);
        }
        sec.put(param, value);
    }

    /**
     * Returns the map held by this task itself, not a copy.
     */
    public HashMap<String, String> getDbParams() {
        return params.get("dbparams");
    }

    public HashMap<String, String> getCustomParams() {
        return params.get("custom");
    }

    public String getPaperLogoMime() {
        return paperLogoMime;
    }

    /**
     * Stays null when the file carried no logo MIME type.
     */
    public File getPaperLogoFile() {
        return paperLogoFile;
    }

    @Override
    public String getName() {
        return Messages.getString("examparams.import.ti");
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.NONE;
    }
}
