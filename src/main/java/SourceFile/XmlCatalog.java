/*
 * Base for catalogs stored as XML resources. createCatalog reads the resource named by
 * getResourcePath and passes its text to a QuestionnaireImportTask for the given evaluation. It
 * then loads the resulting catalog by the task's id, returning null if reading or importing fails.
 * The title, summary, description and addQuestions methods throw UnsupportedOperationException,
 * and the name argument of createCatalog is not used.
 */
package SourceFile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

/**
 * Basisklasse für alle Fragenkataloge, die als XML-Texte vorliegen.
 */
public abstract class XmlCatalog extends QuestionCatalog {
    private final static Logger logger = Logger.getLogger(XmlCatalog.class.getName());


    @Override
    public FragenkatalogQuestionCatalog createCatalog(String name, Evaluation evaluation) {
        final StringBuilder buffer = new StringBuilder();
        try (
                InputStream inputStream = XmlCatalog.class.getResourceAsStream(getResourcePath());
        ) {
            // A missing resource gives null, the same result as a read error.
            if (inputStream == null) {
                return null;
            }
            // InputStreamReader without a charset decodes with the platform default charset.
            try (
                    BufferedReader htmlReader = new BufferedReader(new InputStreamReader(inputStream));
            ) {
                String line = htmlReader.readLine();
                while (line != null) {
                    // readLine drops line ends, so neighbouring lines are joined with no separator
                    // between them.
                    buffer.append(line);
                    line = htmlReader.readLine();
                }
            }
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not read XML.");
            return null;
        }

        final QuestionnaireImportTask task = new QuestionnaireImportTask();
        task.setQuestionnaire(evaluation);
        task.setXmlContent(buffer.toString());
        try {
            task.execute();
        } catch (DataException e) {
            logger.log(Level.SEVERE, "While creating Mustermann catalog", e);
            return null;
        }

        // References are applied only after execute succeeded, with null as the second argument.
        task.applyReferences(evaluation, null);

        // The catalog is read back by the id the import task reports rather than taken from the
        // task.
        return FragenkatalogQuestionCatalog.loadFromDB2(task.getId());
    }


    @NonNls
    protected abstract String getResourcePath();

    /**
     * Subclasses that don't override these getters fail when they are called.
     */
    @Override
    public String getDescription() {
        throw new UnsupportedOperationException("Not supported in XML importing inventars");
    }

    @Override
    public String getTitle() {
        throw new UnsupportedOperationException("Not supported in XML importing inventars");
    }

    @Override
    public String getSummary() {
        throw new UnsupportedOperationException("Not supported in XML importing inventars");
    }

    @Override
    int addQuestions(QuestionBlock3 parent, int order) {
        throw new UnsupportedOperationException("Not supported in XML importing inventars");
    }
}
