/*
 * Imports a questionnaire catalog from XML, read from filePath when set and otherwise taken from
 * setXmlContent. QuestionnaireParser first finds the format version. The version picks a handler,
 * which is configured with overwrite, importAll, label and error mapping and then fed the whole
 * document. If the SAX parse does not finish, the finally block deletes the catalog the handler
 * already reports by ID. After the run, getId, getKeys, getMessages and applyReferences all work
 * through that handler.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class QuestionnaireImportTask extends ActionTask {
    private static final Logger logger = Logger.getLogger(QuestionnaireImportTask.class.getName());
    /**
     * Default text for files too old in Klaus mode; setTooOldMessage can replace it.
     */
    private String tooOldMessage = Messages.getString("oqfimport.too.old.klaus");
    private String filePath;
    private String xmlContent;
    private Evaluation questionnaire;
    private int fileVersion;
    private AbstractImportJob handler;
    /**
     * Overwrite is on unless setOverwrite(false) is called.
     */
    private boolean overwrite = true;
    private boolean importAll;
    private QuestionnaireParser xmlAnalyzer = new QuestionnaireParser();

    private QuestionnaireException creatorError;
    private String label;

    @Override
    public void execute() throws DataException {
        fileVersion = 0;

        if (filePath != null) {
            try {
                xmlContent = Stuff.readFile(new File(filePath), true, StandardCharsets.UTF_8);
            } catch (FileNotFoundException e) {
                logger.log(Level.SEVERE, "File not found: " + filePath, e);
                throw new DataException(Messages.getString("oqfimport.er.file.not.found", filePath));
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Error while reading file", e);
                throw new DataException(Messages.getString("oqfimport.er.io.generic"), e);
            }
        }

        try (StringReader in = new StringReader(xmlContent)) {
            xmlAnalyzer.parse3(new InputSource(in));
            // fileVersion takes the element count; the handler is chosen by getVersion below.
            fileVersion = xmlAnalyzer.getElementCount();
        } catch (ImportException e) {
            logger.log(Level.SEVERE, "Could not analyse xml source string", e);
            throw new DataException(Messages.getString("oqfimport.er.parser"));
        }

        int fileVersion2 = xmlAnalyzer.getVersion();
        // Versions above 17 always fail; in Klaus mode versions below 14 fail too, e.g. 13 is
        // rejected there but parsed by OqfImportHandler2 elsewhere.
        if (fileVersion2 > 17) {
            throw new DetailedException(Messages.getString("oqfimport.er.wrong.version", fileVersion2, 17));
        } else if (Initializer.isKlaus() && fileVersion2 < 14) {
            throw new DetailedException(tooOldMessage);
        }

        // fail turns false only after saxParser.parse returns, so any earlier exception, including
        // an unknown version, leaves it true for the rollback in finally.
        boolean fail = true;
        handler = null;
        try (StringReader in = new StringReader(xmlContent); ) {
            SAXParser saxParser = XmlParserFactory.createParser(true);

            // Every version below 7, including 0, uses IndicatorHandler; 7 to 17 each map to one
            // handler.
            if (fileVersion2 < 7) {
                handler = new IndicatorHandler(this);
            } else if (fileVersion2 == 7) {
                handler = new SectionHandler(this);
            } else if (fileVersion2 == 8) {
                handler = new PlainHandler(this);
            } else if (fileVersion2 == 9) {
                handler = new TextHandler(this);
            } else if (fileVersion2 == 10) {
                handler = new DefaultOqfImportHandler(this);
            } else if (fileVersion2 == 11) {
                handler = new FreeTextOqfImportHandler(this);
            } else if (fileVersion2 == 12) {
                handler = new MatrixOqfImportHandler(this);
            } else if (fileVersion2 == 13) {
                handler = new OqfImportHandler2(this);
            } else if (fileVersion2 == 14) {
                handler = new OqfImportHandler3(this);
            } else if (fileVersion2 == 15) {
                handler = new QuestionnaireImportHandler(this);
            } else if (fileVersion2 == 16) {
                handler = new PlainTextHandler(this);
            } else if (fileVersion2 == 17) {
                handler = new QuestionHandler(this);
            } else {
                throw new DetailedException(Messages.getString("oqfimport.er.unknown.file.version", fileVersion2));
            }

            // The options have to be on the handler before parse, since parsing is what runs the
            // import.
            handler.setOverwrite(overwrite);
            handler.setImportAll(importAll);
            handler.setLabelAndMapping(label, creatorError);

            saxParser.parse(new InputSource(in), handler);
            fail = false;

            // An error string the handler collected aborts the task, but no rollback happens
            // because fail is already false.
            if (handler.getErrorString() != null) {
                throw new DataException(Messages.getString("oqfimport.er.io.error", handler.getErrorString()));
			}

			Integer id = getId();
			if (id != null) {
			    // Translations are updated only when the handler reported an ID and
			    // QUESTIONNAIRE_I18N is allowed.
			    if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
				    FragenkatalogQuestionCatalog.updateTranslations(id, getQuestionnaire());
				}
			}

			// Receives the same value that getId returns.
			AnswerRange.loadSharedRanges(handler.getProgressLimit());
        } catch (ParserConfigurationException e) {
            logger.log(Level.SEVERE, "pce", e);
            throw new DataException(Messages.getString("oqfimport.er.parser"), e);
        } catch (SAXException e) {
            logger.log(Level.SEVERE, "SaxEx", e);
            logger.log(Level.SEVERE, "Inner", e.getException());
            throw new DataException(Messages.getString("oqfimport.er.sax"), e);
        } catch (IOException e) {
            // "(keine Datei)" stands in for the path when the content came from setXmlContent.
            logger.log(Level.SEVERE, "Fehlerhafter Katalog. Problem beim Dateizugriff auf: " + (filePath != null ? filePath : "(keine Datei)"), e);
            throw new DetailedException("<html><p>Der Katalog konnte nicht importiert werden."
                    + "Möglicherweise ist die Datei beschädigt.</p><p>Fehler: " + e.getMessage() + "</p></html>");
        } finally {
            if (fail) {
				// Evaluation nur rückabwickeln, wenn sie schon mal gesetzt war
				// und der Import
				// abgebrochen wurde
				Integer id = getId();
				// Rolls back only when the handler had already reported an ID; with no handler,
				// getId is null and nothing is deleted.
				if (id != null) {
					FragenkatalogQuestionCatalog.loadFromDB2(id).delete();
				}
			}
		}
	}

    public void setLabelAndMapping(String label, QuestionnaireException error) {
		this.label = label;
		this.creatorError = error;
	}

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public void setImportAll(boolean importAll) {
        this.importAll = importAll;
    }

    public void setTooOldMessage(String tooOldMessage) {
        this.tooOldMessage = tooOldMessage;
    }

    @Override
    public String getName() {
        return Messages.getString("oqfimport.name");
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    public void setQuestionnaire(Evaluation questionnaire) {
        this.questionnaire = questionnaire;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setXmlContent(String xmlContent) {
        this.xmlContent = xmlContent;
    }

    public Evaluation getQuestionnaire() {
        return questionnaire;
    }

    /** Same as {@link #getQuestionnaire()}. */
    public Evaluation getProject() {
        return getQuestionnaire();
    }

    /** Same as {@link #getQuestionnaire()}. */
    public Evaluation getEvaluation() {
        return getQuestionnaire();
    }

    public int getFileVersion() {
        return fileVersion;
    }

    public Set<String> getKeys() {
        // null before execute has picked a handler.
        if (handler == null) {
            return null;
        }
        return handler.getErrorMessages();
    }

	/**
	 * @return Die Id der letzten geladenen Evaluation
	 */
	public Integer getId() {
		if (handler == null) {
			return null;
		}
		// The ID is the handler's getProgressLimit value.
		return handler.getProgressLimit();
	}

    /**
     * Needs a handler, so call only after execute has got that far.
     */
    public List<String> getMessages() {
        return handler.getMessages();
    }

    public void applyReferences(Evaluation referencedQuestionnaireActual, Evaluation referencingQuestionnaireActual) {
        // Each side passes its ID, or null when that questionnaire is null.
        handler.setReferences(referencedQuestionnaireActual != null ? referencedQuestionnaireActual.getId() : null,
                referencingQuestionnaireActual != null ? referencingQuestionnaireActual.getId() : null);

    }
}
