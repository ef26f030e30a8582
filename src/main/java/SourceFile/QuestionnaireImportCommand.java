/*
 * Imports a questionnaire that was exported as a zip into the one selected course. execute unpacks
 * the zip into a temporary directory and imports each catalog XML as new catalog records attached
 * to the course. It then renders a temporary questionnaire to learn the question IDs the database
 * assigned, and copies those IDs by position into the exported paper XML. That XML is stored
 * together with the exported PDF. Finally, any old calibration questionnaire is deleted and a new
 * calibration sheet is generated. validateSelection, also used by check, returns an error text or
 * null.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Import eines zuvor exportierten eigenen Fragebogens.
 *
 */
public class QuestionnaireImportCommand extends ParameterizedAction {

	private final static Logger logger = Logger.getLogger(QuestionnaireImportCommand.class.getName());

	/**
	 * Optional override; when it is null, execute uses the course's first language.
	 */
	private Language language;

	/**
	 * Open-file dialog limited to zip files, kept and reused across runs.
	 */
	private ScanInputFileSetting fileChooser = new ScanInputFileSetting(FileDialogMode.OPEN_FILE,
			"zip", (String) null);
	/**
	 * One importer serves every catalog file; its file path and target are set again before each
	 * run.
	 */
	private QuestionnaireImportTask catalogImporter = new QuestionnaireImportTask();

	@Override
	public String getDescription() {
		return "Importiert einen zuvor exportierten eigenen Fragebogen";
	}

	@Override
	public void execute() throws DataException {
		// value is inherited from the parameterized action. get(0) needs at least one element;
		// validateSelection rejects both empty and multi-course selections.
		@SuppressWarnings("unchecked") final List<Course> selection = (List<Course>) value;
		final Course qn = selection.get(0);
		
		Language comparisonLanguage;
		if (language != null) {
			comparisonLanguage = language;
		} else {
			comparisonLanguage = qn.getLanguages().get(0);
		}
		
		// 1.) Datei wählen lassen
		fileChooser.choose();
		// Cancelling returns with no change and no error; a confirmed dialog without a file is an
		// error.
		if (fileChooser.isCancelled()) {
			return;
		}
		final File in = fileChooser.getSelectedFile();
		if (in == null) {
			throw new DetailedException("Keine Datei gewählt");
		}
		fireProgress(10, "Lese Datei ein", "Lese Datei ein");
		final List<File> catalogFiles = new ArrayList<File>();
		File paperxml = null;
		File pdf = null;
		File dir = null;
		try {
		    // 2.) Datei entpacken
			try {
				// Temporäres Verzeichnis, in das die Dateien zum Importieren entpackt werden
				dir = TempFiles.createTempDir("udqimport");
				ZipUtil.unzip(in, dir);
				final File[] files = dir.listFiles();
				if (files == null) {
					// listFiles returns null when the directory cannot be listed; this is treated
					// as an unpack failure.
					throw new IOException();
				}
				// Files are sorted by name. The exact paperxml.xml is the paper description, a
				// .pdf is the printable form and any other .xml is a catalog. With several PDFs
				// the last one listed wins, and other file types are ignored.
				for (final File file : files) {
					if (Messages.equalsCollated(file.getName(), "paperxml.xml")) {
						paperxml = file;
					} else if (file.getName().endsWith(".pdf")) {
						pdf = file;
					} else if (file.getName().endsWith(".xml")) {
						catalogFiles.add(file);
					}
				}
			} catch (IOException e) {
				throw new DetailedException("Fehler beim Entpacken der Datei.", e);
			}

			// 3.) Testen, ob die drei Dateitypen vorliegen
			if (paperxml == null || pdf == null || catalogFiles.isEmpty()) {
				throw new DetailedException("Nicht alle notwendigen Dateien in der Exportdatei gefunden.");
			}

			// Dateien nach Namen sortieren
			Collections.sort(catalogFiles, new FileNameComparator());

			fireProgress(20, "Importiere Fragenkataloge", "Importiere Fragenkataloge");
			// 4.) einlesen der Dateien -> unter den Fragenkatalogen wird jeweils ein neuer Eintrag in der
			//     Datenbank hinterlegt
			final Evaluation database = Application.getDatabase();
			// The catalogs were sorted by file name, so their groups are added to the course in
			// that order.
			final List<FragenkatalogQuestionCatalog> normalizedCatalogs = new ArrayList<FragenkatalogQuestionCatalog>();
			for (final File catalogFile : catalogFiles) {
				// Path and target are set before preExecute and execute. Afterwards getId names
				// the new catalog record, which is reloaded and collected.
				catalogImporter.setFilePath(catalogFile.getAbsolutePath());
				catalogImporter.setQuestionnaire(database);
				try {
					catalogImporter.preExecute();
					catalogImporter.execute();
				} catch (final DataException e) {
					throw e;
				}
				normalizedCatalogs.add(FragenkatalogQuestionCatalog.loadFromDB2(catalogImporter.getId()));
			}
			// Diese neuen Fragenkataloge werden dem Fragebogen zugeordnet
			qn.addGroups(normalizedCatalogs);
			qn.save();
			
			fireProgress(30, "Erzeuge temporären Fragebogen", "Erzeuge temporären Fragebogen");
			// 5.) Jetzt wird ein neuer temporärer Fragebogen erzeugt
			final PlaceholderFiller printer = new PlaceholderFiller();
			printer.setOutputMode(OutputMode.NORMAL);
			printer.setLayoutItem(new LayoutItem(1,false,false,0,0, DuplexAdjustment.NO_DUPLEX));
			final PdfGenerationTask pdfGenerationTask = new PdfGenerationTask(printer, null,
					new FixedLanguageProvider(Arrays.asList(comparisonLanguage)));
			pdfGenerationTask.setFileBase("tmpquest", null, new PdfEncryptionSettings(PrintOption.NONE));
			pdfGenerationTask.setQuestionnaires(Collections.singletonList(qn), null);
			pdfGenerationTask.setCalibrate(false);
			// Output goes into the temporary directory, so the finally block removes the generated
			// file with it.
			pdfGenerationTask.setOutputDir(dir.getAbsolutePath());
			pdfGenerationTask.preExecute();

			try {
				pdfGenerationTask.execute();
			} catch (final DataException e) {
				throw new DetailedException("Fehler beim Erzeugen des Fragebogens", e);
			}

			// A language ID of 0 is taken to mean that no questionnaire record was created.
			final Integer languageId = qn.getLanguageId(comparisonLanguage);
			if (languageId.intValue() == 0) {
				throw new DetailedException("Fragebogen nicht korrekt erzeugt");
			}
			fireProgress(50, "Lese Ankreuzfeldpositionen", "Lese Ankreuzfeldpositionen");
			// 6.) xml-Daten vom neuen Fragebogen auslesen (Fragentyp und ID)
			final AnswerDao questionnaire = AnswerDao.loadFromDB2(languageId);
			// Reads each question element's type and its newly assigned ID, in document order.
			// These IDs later replace the ones in the exported XML.
			final List<QuestionRef> posItems = readQuestionItems(questionnaire.getXml());

			fireProgress(55, "Lese Fragebogenbeschreibung", "Lese Fragebogenbeschreibung");
			// 7.) xml-Daten aus den zu importierenden Daten auslesen
			final String xml;
			try {
				xml = Stuff.readFile(paperxml, true);
			} catch (final FileNotFoundException e) {
				logger.log(Level.SEVERE, "File not found: " + paperxml, e);
				throw new DataException(Messages.getString("oqfimport.er.file.not.found", paperxml));
			} catch (final IOException e) {
				logger.log(Level.SEVERE, "Error while reading file", e);
				throw new DataException(Messages.getString("oqfimport.er.io.generic"), e);
			}
			
			fireProgress(60, "Aktualisiere Fragebogenbeschreibung", "Aktualisiere Fragebogenbeschreibung");
			// 8.) ID-Daten in den zu importierenden Daten aktualisieren
			final String modifedXml = injectQuestionIds(xml, posItems);

			fireProgress(70, "Speichere Fragebogen", "Speichere Fragebogen");
			// 9.) Dann den Datensatz mit dem PDF und der jetzt aktualisierten xml-Datei updaten
			try {
				// The record made by the temporary generation receives the exported PDF, the
				// custom type and the rewritten XML.
				questionnaire.storePdf(pdf);
				questionnaire.setType(QuestionnaireMode.TYPE_CUSTOM);
				questionnaire.setXml(modifedXml);
				questionnaire.isClosed();
			} catch (final SQLException e) {
				throw new DetailedException("Konnte Fragebogen nicht speichern");
			}
			
			fireProgress(90, "Erzeuge neuen Kalibrierungsbogen", "Erzeuge neuen Kalibrierungsbogen");
			// kalibrierungsbogen anlegen
			Course caliQuest = null;
			{
				// aktuellen Kalibrierungsbogen löschen
				final Integer id = questionnaire.getCalibrationId();
				// Runs only when a calibration questionnaire exists. Its record for the comparison
				// language is deleted and committed on its own connection, and the loaded course
				// is handed to the generator below. Otherwise caliQuest stays null.
				if (id != null) {
					caliQuest = Course.loadFromDB2(id);
					final Integer qid = caliQuest.getLanguageId(comparisonLanguage);
					Connection conn = null;
					SQLException ex = null;
					final Database dbmsMgr = Initializer.getDbmsConfig();
					try {
						conn = dbmsMgr.openConnection(getClass());
						
						// Delete the questionnaire of the old calibration sheet
						AnswerDao.deleteById(conn, qid);
						conn.commit();
					} catch (final SQLException e) {
						logger.log(Level.SEVERE, "", e);
						// ex is set before the throw, so releaseConnection receives the failure.
						ex = e;
						throw new DetailedException("Konnte Kalibrierungsbogen nicht löschen.");
					} finally {
						dbmsMgr.releaseConnection(conn, ex);
					}
				}
			}

			final CalibrationSheetGenerator calibrationSheetGenerator = new CalibrationSheetGenerator();
			File newPdf;
			try {
				newPdf = TempFiles.createTempFile("cali", "pdf");
			} catch (IOException e) {
				throw new DetailedException("Konnte neues PDF nicht speichern", e);
			}
			// The new sheet goes to its own temp file outside dir, so the finally block does not
			// delete it.
			calibrationSheetGenerator.createEvaluationSheet(qn, comparisonLanguage, 
					newPdf, caliQuest);
			
			try {
				calibrationSheetGenerator.execute();
			} catch (Exception e) { // DataException, thrown through @SneakyThrows
				throw new DetailedException("Konnte neuen Kalibrierungsbogen nicht erzeugen.");
			}
			
		} finally {
			// Runs on success and on any exception, so the unpacked and generated files are
			// removed either way.
			TempFiles.deleteTempDir(dir);
		}
	}

	@Override
	public String getName() {
		return "Eigenen Fragebogen aus Exportdatei importieren";
	}

	@Override
	public String getImageIconName() {
		return "tb_export_single_file";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	/**
	 * @param language the language to set
	 */
	public void setLanguage(Language language) {
		this.language = language;
	}

	/**
	 * Runs the checks in a fixed order and returns the first failing message, or null. To pass,
	 * there must be exactly one course with no results except backup results, the category check
	 * must not be violated, and at least one catalog must be non-empty. The course must also have
	 * no error message and pass the wave check.
	 */
	public String validateSelection(List<Course> selection) {
		if (selection.isEmpty()) {
			return "Nichts gewählt.";
		}
		if (selection.size() > 1) {
			return Messages.getString("userdesignedquestionnaire.notmany.import.er",
					Course.getTermName());
		}
		final Course questionnaire = selection.get(0);
		if (questionnaire.hasResults() && !questionnaire.hasResultsFor(QuestionnaireMode.TYPE_BACKUP)) {
			return Messages.getString("paperquestoptions.alreadyprinted.one.er", Course.getTermName());
		}
		
		if (Course.categoryCheck.isViolated(questionnaire)) {
			return Messages.getString("paperquestoptions.nocats.singlava.er",
					Course.getTermName());
		} 
		if (FragenkatalogQuestionCatalog.LINK_SERIALIZER.allEmpty(questionnaire.getAllGroups())) {
			return Messages.getString("paperquestoptions.onlyemptycatalogs.er",
					Course.getTermName());
		}
		if (questionnaire.getErrorMessage() != null) {
			return Messages.getString("paperquestoptions.morethanonepcode.er",
					Course.getTermName(), questionnaire.getName15());
		}
		final String errorMessage = Course.checkWaveDifference(questionnaire,
				Messages.getString("paperquestoptions.maynotcontainpcode.er", Course.getTermName(), 
						questionnaire.getName15()),
				Messages.getString("paperquestoptions.mustcontainpcode.er", Course.getTermName(), 
						questionnaire.getName15()));
		if (errorMessage != null) {
			return errorMessage;
		}
		return null;
	}

	/**
	 * Returns the serialized XML with its IDs replaced and consumes entries from catalog. Returns
	 * null when the root is not EVALUATION or has no QUESTIONNAIRE child.
	 */
	private static String injectQuestionIds(final String paperXml, final List<QuestionRef>catalog)
			throws DetailedException {
		final XmlElement bundle = new XmlElement();
		bundle.parse(paperXml);
		// Initialize the enumeration of the sub-elements
		final Enumeration elements = bundle.getChildren();
		// If it is an evaluation file, continue
		if (bundle.getName().equals("EVALUATION")) {
			while (elements.hasMoreElements()) {
				final XmlElement item = (XmlElement) elements.nextElement();
				if (item.getName().equals("QUESTIONNAIRE")) {
					injectQuestionIdsInto(item, catalog);
					return bundle.toString();
				}
			}
		}
		return null;
	}

	/**
	 * Walks question elements in document order and pairs each one with the next entry of catalog,
	 * removing that entry; the types must match. A QUESTION_BLOCK takes its own ID first, then the
	 * recursion consumes the entries for its children, in the same order readQuestionItemsFrom
	 * produced. Example: entries MCQUESTION 5, QUESTION_BLOCK 6, NUMQ 7 give 5, 6 and 7 to an
	 * MCQUESTION followed by a block holding one NUMQ. Other element names are skipped without
	 * using an entry.
	 */
	private static void injectQuestionIdsInto(final XmlElement xml, final List<QuestionRef>catalog)
			throws DetailedException {
		final Enumeration questiontypes = xml.getChildren();
		while (questiontypes.hasMoreElements()) {
			final XmlElement questiontype = (XmlElement) questiontypes.nextElement();
			final String questiontypeName = questiontype.getName();
			if (!(questiontypeName.equals("MCQUESTION") || questiontypeName.equals("NUMQ")
					|| questiontypeName.equals("WILDCARDQUESTION") || questiontypeName.equals("FREEQUESTION") || questiontypeName
					.equals("RANKINGQUESTION") || questiontypeName.equals("QUESTION_BLOCK"))) {
				continue;
			}
			// Ist die Frage dann von dem Typ, der auch in der catalog noch an erster Stelle liegt?
			final QuestionRef id = catalog.get(0);
			if (Messages.equalsCollated(id.type, questiontypeName)) {
				catalog.remove(0);
				questiontype.setAttribute("ID", (Serializable) String.valueOf(id.id));
				// Das heißt hier werden die untergeordneten Fragen wieder nach ID durchsucht
				if (questiontypeName.equals("QUESTION_BLOCK")) {
					injectQuestionIdsInto(questiontype, catalog);
				}
			} else {
				throw new DetailedException("Fragenkatalog und Fragebogen passen nicht zusammen.");
			}
		}
	}

	/**
	 * Returns null when the root is not EVALUATION or has no QUESTIONNAIRE child.
	 */
	private static List<QuestionRef> readQuestionItems(final String xml) {
		final XmlElement evaluation = new XmlElement();
		evaluation.parse(xml);
		// Initialize the enumeration of the sub-elements
		final Enumeration elements = evaluation.getChildren();
		// If it is an evaluation file, continue
		if (evaluation.getName().equals("EVALUATION")) {
			while (elements.hasMoreElements()) {
				final XmlElement item = (XmlElement) elements.nextElement();
				if (item.getName().equals("QUESTIONNAIRE")) {
					return readQuestionItemsFrom(item);
				}
			}
		}
		return null;
	}

	/**
	 * Flattens the question tree depth-first, listing each block before its children;
	 * injectQuestionIdsInto relies on this order.
	 */
	private static List<QuestionRef> readQuestionItemsFrom(final XmlElement questionnaire) {
		final List<QuestionRef> refs = new ArrayList<QuestionRef>();
		final Enumeration questiontypes = questionnaire.getChildren();
		while (questiontypes.hasMoreElements()) {
			final XmlElement questiontype = (XmlElement) questiontypes.nextElement();
			final String questiontypeName = questiontype.getName();
			if (!(questiontypeName.equals("MCQUESTION") || questiontypeName.equals("NUMQ")
					|| questiontypeName.equals("WILDCARDQUESTION") || questiontypeName.equals("FREEQUESTION") || questiontypeName
					.equals("RANKINGQUESTION") || questiontypeName.equals("QUESTION_BLOCK"))) {
				continue;
			}

			final int id = questiontype.getIntAttribute("ID");
			refs.add(new QuestionRef(questiontypeName, id));

			if (questiontypeName.equals("QUESTION_BLOCK")) {
				refs.addAll(readQuestionItemsFrom(questiontype));
			}
		}
		return refs;
	}



	/**
	 * Delegates to validateSelection; the unchecked cast assumes value is a list of courses.
	 */
	@Override
	public String check(Object value) {
		return validateSelection((List<Course>) value);
	}
}
