/*
 * Starts and configures the exam-correction program on top of the shared Main startup. It picks an
 * exam archive (from the command line, the startup frame, a file chooser or a backup), locks it,
 * unzips it into a fresh temporary directory and returns an HSQLDB file-database configuration for
 * it. Control runs from runStartup to checkOnlineUpdate, which blocks until the update check ends,
 * then to completeStartup and initializeSession, which connects and logs in. The fields
 * selectedFile, dataDir and klausurXmlFile carry state between these steps, so unpacking must
 * happen before initDatabaseData fills a new database through createSampleExam. Static helpers
 * create courses with permutation numbers and answer edition and feature questions from the
 * licence and the configuration.
 */
package de.talvano.zensus.gui;

import SourceFile.FileSelector;
import SourceFile.FileDialogMode;
import SourceFile.QuestionnaireImportTask;
import SourceFile.SwingHelpers;
import SourceFile.Messages;
import SourceFile.UpdateType;
import SourceFile.Database;
import SourceFile.DatabaseException;
import SourceFile.DatabaseConfig;
import SourceFile.SqlDialect;
import SourceFile.InternalErrorLogger;
import SourceFile.PlatformUtils;
import SourceFile.ExamCourse;
import SourceFile.ConvertZensusLogos;
import SourceFile.Application;
import SourceFile.GuiFactory;
import SourceFile.KlausApplication;
import SourceFile.InvokeRunnable;
import SourceFile.UpdateCheckListener;
import SourceFile.UpdateLicenceDialog;
import SourceFile.ScanInputFileSetting;
import SourceFile.LogoHeader;
import SourceFile.DefaultSizedPanel;
import SourceFile.StartupFrame;
import SourceFile.Config;
import SourceFile.AbstractProgressFrame;
import SourceFile.ZipUtil;
import SourceFile.UpdateHandler;
import SourceFile.UpdateChecker;
import SourceFile.BackupManager;
import SourceFile.LockFileManager;
import SourceFile.AreaRole;
import SourceFile.DocumentEntry;
import SourceFile.Evaluation;
import SourceFile.EvaluationOption;
import SourceFile.Area2;
import SourceFile.FragenkatalogQuestionCatalog;
import SourceFile.PermutationManager;
import SourceFile.CatalogItem;
import SourceFile.GradingSchema;
import SourceFile.GlobalEvaluation;
import SourceFile.ScoreCache;
import SourceFile.PaperSettings2;
import SourceFile.QuestionnaireKind;
import SourceFile.AnswerDao;
import SourceFile.Person;
import SourceFile.PersonData;
import SourceFile.QuestionBlock3;
import SourceFile.QuestionBlockAttribute;
import SourceFile.QuestionBlockDescriptor;
import SourceFile.RepeatScope;
import SourceFile.ScoringScheme;
import SourceFile.Secretariat;
import SourceFile.User;
import SourceFile.CourseType;
import SourceFile.CatalogEntry;
import SourceFile.Course;
import SourceFile.ScanKey;
import SourceFile.RecoParams;
import SourceFile.PaperPrintSettings;
import SourceFile.BarcodeUtil;
import SourceFile.TempFiles;
import SourceFile.QuestionnaireException;
import SourceFile.Licence;
import SourceFile.SurveyType2;
import SourceFile.PairSpec;
import SourceFile.VersionRequirementCheck;
import SourceFile.Feature;
import SourceFile.LogoType;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.common.images.Images;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.db.DatabaseSchema;
import de.talvano.zensus.model.Frage;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hauptklasse des Korrekturprogrammes
 */
public class KlausMain extends Main {

	public static final @NonNls String[] UPDATE_URLS = { "https://www.vendor.example/updates/" };
	public final static Logger logger = Logger.getLogger(KlausMain.class.getName());
	/**
	 * Temporary directory the current archive is unpacked into; each createDataDir call replaces
	 * it, and it is handed to KlausApplication in createWindow and to createSampleExam.
	 */
	protected static File dataDir;
	private static DecimalFormat idFormat = new DecimalFormat("000000");
	/**
	 * Archive being opened; openFileDatabase may swap it for a backup file, cut the backup's
	 * extension off, or set it to null for an unnamed backup.
	 */
	protected File selectedFile;
	/**
	 * Set by unpackDatabase and non-null only when the archive contains klausur.xml;
	 * initDatabaseData then imports that catalog instead of building the default one.
	 */
	private File klausurXmlFile = null;

	/**
	 * Once set (prepareDatabaseFiles does this for demo licences with a *.type marker), this value
	 * wins over the licence and configuration lookup in getLicenceType.
	 */
	private static String cachedLicenceType;

	/**
	 * Becomes true as soon as a file comes from the command line or the startup frame returns a
	 * result; usesWindowFrame reports it, so the main frame is only shown after that.
	 */
	private boolean fileSelected = false;

	/**
	 * Builds an HSQLDB file URL from the directory and name, e.g. tempDir /tmp/k1 and dbName
	 * klausdb give jdbc:hsqldb:file:/tmp/k1/klausdb, and picks the SQL dialect from that URL.
	 */
	public static DatabaseConfig createFileDbConfig(File tempDir, String dbName) {
		String url1 = "jdbc:hsqldb:file:" + new File(tempDir, dbName);
		return new DatabaseConfig("präfix", "Fixed File DB", "sa", "", url1, SqlDialect.forUrl(url1), false, null);
	}
	
	private static void checkLicenceHolder() {
		if( Initializer.getLicenceHolder() == null) {
			return;
		}
	}

	public String getFileSuffix() {
		return Messages.getString("klaus.xx.filesuffix");
	}
	
	/**
	 * The returned name is the user name that createSampleExam creates and that initializeSession
	 * looks up for login, so both must keep using this method.
	 */
	String checkNewVersion() {
		return "Klaus";
	}

	/**
	 * getDefaultDbSettings checks command-line arguments against this list, so only arguments
	 * whose extracted extension is listed are opened directly.
	 */
	protected List<String> getAllowedExtensions() {
		List<String> extensions = new LinkedList<>();
		extensions.add("klaus");
		return extensions;
	}

	@Override
	protected String getAppTitle() {
		return Messages.getString("klauswindow.title");
	}

	@Override
	protected String getInternalName() {
		// Splash name depends on whether the online portal feature is allowed for this survey
		// type.
		if( isOnline()) {
			return "klaus_splash_online";
		} else {
			return "klaus_splash_papier";
		}
	}

	public static boolean isOnline() {
		return Initializer.isFeatureAllowedIn(Feature.ONLINE_PORTAL, SurveyType2.KLAUS);
	}
	
	public static void main(String[] args) {
		KlausMain mainObject = new KlausMain();
		startApplication(args, mainObject);
	}

	/**
	 * Only runs the check when the schema needs an update; a DatabaseException leaves
	 * schemaUpToDate true, so the check is skipped. If the first language of the "Klaus"
	 * evaluation differs from the default language, it shows an error and ends the process with
	 * exit code 1.
	 */
	void verifyLanguage() {
		boolean schemaUpToDate = true;
		try {
			schemaUpToDate = ! DatabaseSchema.needsUpdate();
		} catch( DatabaseException e) {
		}
		if( ! schemaUpToDate) {
			Language defaultLanguage = getKlausEvaluation().getLanguages().get(0);
			if( ! defaultLanguage.equals(Language.getDefaultLanguage())) {
				logger.log(Level.SEVERE, "invalid language");
				SwingHelpers.showErrorDialog(Messages.getString("klausmain.er.title.wrong.application"), Messages.getString("klausmain.er.description.wrong.application"));
				System.exit(1);
			}
		}
	}

	@Override
	String getStartupError() {
		// With dialogs suppressed, the IMS file-type check is skipped entirely and only the base
		// class decides the startup error.
		if (!SwingHelpers.getSuppressDialogs()) {
			try {
				validateFileType();
			} catch (IllegalAccessException e) {
				return (e.getMessage());
			}
		}
		return (super.getStartupError());
	}

	/**
	 * Compares the edition with the file: the IMS product accepts only files whose gentool name
	 * starts with "ims" (case-insensitive), and any other product rejects such files. The
	 * exception message becomes the startup error.
	 */
	private void validateFileType() throws IllegalAccessException {
		resetImsGentool();
		boolean isIms = getGentoolValue().toLowerCase().startsWith("ims");
		if( isImsProduct()) {
			if( ! isIms) {
				throw new IllegalAccessException(Messages.getString("klaus.file.er.ims.expected"));
			}
		} else if( isIms) {
			throw new IllegalAccessException(Messages.getString("klaus.file.er.no.ims.allowed"));
		}
	}

	/**
	 * When the file stores no gentool name, a value starting with "ims" from
	 * getQuestionCountOrNull(0) of the exam model sets it to "ims", so validateFileType sees the
	 * right kind.
	 */
	private void resetImsGentool() {
		if( Stuff.isEmpty(getGentoolValue())) {
			String idType = KlausApplication.getExamModel().getQuestionCountOrNull(0);
			if( idType != null && idType.toLowerCase().startsWith("ims")) {
				RecoParams.gentoolName.setValue(KlausApplication.getDatabase(),"ims");
			}
		}
	}

	private String getGentoolValue() {
		return RecoParams.gentoolName.getValue(KlausApplication.getDatabase());
	}

	@Override
	protected void initDatabaseData() {
		// Uses the klausurXmlFile and dataDir left by unpackDatabase; run on a freshly created
		// database.
		createSampleExam(checkNewVersion(), klausurXmlFile, dataDir);
	}

	/**
	 * Fills an empty database in order: sequence, global evaluations, a managing user in the root
	 * area, the "Klaus" evaluation in the default language, the two logos, paper intro and back
	 * logo, scoring schemes, then the catalog and a course type whose only element is that
	 * catalog. The catalog comes from klausurXmlFile when given, otherwise from
	 * createDefaultCatalog.
	 */
	public static void createSampleExam(String userName, File klausurXmlFile, File dataDir) {
		Initializer.getDbmsSettings().nextSequence("fachseq");
		GlobalEvaluation.loadAll(SurveyType2.KLAUS);
		Area2 defaultArea = Area2.getRoot();
		User user = User.create(userName, "", false, AreaRole.MANAGE, "", "", "", null);
		LinkedList<Area2> topics = new LinkedList<>();
		topics.add(defaultArea);
		user.updateFachs(topics);
		user.save();
		Evaluation q = Evaluation.create("Klaus", defaultArea, GlobalEvaluation.NONE);
		List<Language> languages = new LinkedList<Language>();
		languages.add(Language.getDefaultLanguage());		
		q.setLanguages(languages);
		q.save();
		storeLogo("klaus.scheinLogo");
		storeLogo("klaus.aushangLogo");
		PaperSettings2 paperSettings = q.getPaperSettings(QuestionnaireKind.NORMAL);
		paperSettings.setIntro(Language.getDefaultLanguage(), KlausApplication.FILL_OUT_HINT);
		File logoImageFile = null;
		try {
			logoImageFile = Config.getFile("klaus.paper.logo", TempFiles.getTempDir());
		} catch (IOException e1) {
			logger.log(Level.SEVERE, "", e1);
		}
		// A missing or unreadable configured paper logo falls back to the file of the
		// "klaus.aushangLogo" document stored just above; the back logo is only set when one of
		// the two gives a file.
		if( logoImageFile == null) {
			logoImageFile = (DocumentEntry.loadDocument("klaus.aushangLogo", Area2.getRoot())).getFile(Language.getDefaultLanguage());
		}
		if (logoImageFile != null) {
			paperSettings.setBackLogoWithMode(Language.getDefaultLanguage(), logoImageFile, "image/png", "", false);
		}
		paperSettings.isClosed();
		ScoringScheme.installDefaults();
		ScoringScheme.loadCustomSchemes();
		FragenkatalogQuestionCatalog qc;
		if( klausurXmlFile != null) {
			qc = importCatalog(klausurXmlFile, dataDir, q);
			// A failed import ends the process inside importCatalog, so nothing after this point
			// runs for a broken file.
			if( qc == null) {
				return;
			}
		} else {
			qc = createDefaultCatalog(q);
		}
		if( shouldGenerateExamId(qc)) {
			qc.setName( BarcodeUtil.generate());
		}
		qc.save();
		CourseType c = CourseType.create(new CatalogEntry("Klaus-Typ", q));
		List<FragenkatalogQuestionCatalog> structure = new LinkedList<FragenkatalogQuestionCatalog>();
		structure.add(qc);
		c.setElements(structure);
		c.save();
	}

	/**
	 * All three conditions must hold: the catalog has no name yet, the product is not IMS and
	 * "klaus.generate.exam.id" is enabled. An imported catalog that already carries a name keeps
	 * it.
	 */
	private static boolean shouldGenerateExamId(FragenkatalogQuestionCatalog qc) {
		if( ! Stuff.isEmptyText( qc.getName(), true)) {
			return( false);
		}
		if( isImsProduct()) {
			return( false);
		}
		if( ! Config.isEnabled( "klaus.generate.exam.id")) {
			return( false);
		}
		return( true);
	}

	@NotNull
	private static FragenkatalogQuestionCatalog createDefaultCatalog(Evaluation q) {
		FragenkatalogQuestionCatalog qc = FragenkatalogQuestionCatalog.fromRecord(
				new CatalogItem("", Language.getDefaultLanguage(), q, Messages.getString("klaus.de.exam.name"), "", 0, null));
		qc.setInterval(ExamCourse.ONE);
		QuestionBlock3 root = QuestionBlock3.createFromData(new QuestionBlockDescriptor(qc));
		QuestionBlock3 block = QuestionBlock3.createFromData(new QuestionBlockDescriptor("", root, 1, false, false, RepeatScope.VERANSTALTUNG));
		block.setAttribute(QuestionBlockAttribute.KLAUS_TYPE, "exampart");
		block.save();
		Frage.createSubHeading("", block, Integer.valueOf(1),
				Boolean.valueOf(false));
		Frage.createExplanation("", block, Integer.valueOf(2),
				Boolean.valueOf(false));
		Frage.createExplanation("", block, Integer.valueOf(3),
				Boolean.valueOf(false));
		return qc;
	}

	@Nullable
	private static FragenkatalogQuestionCatalog importCatalog(File klausurXmlFile, File dataDir, Evaluation q) {
		QuestionnaireImportTask importer = new QuestionnaireImportTask();
		if( ! SwingHelpers.getSuppressDialogs()) {
			// Unless dialogs are suppressed, the label rule makes the import fail for the wrong
			// kind of file: "^ims.*" for the IMS product, and the negative lookahead "^(?!ims).*"
			// (anything not starting with ims) for other products.
			if( isImsProduct()) {
				importer.setLabelAndMapping("^ims.*", new QuestionnaireException( Messages.getString("klaus.file.er.ims.expected")));
			} else {
				importer.setLabelAndMapping("^(?!ims).*", new QuestionnaireException( Messages.getString("klaus.file.er.no.ims.allowed")));
			}
		}
		importer
				.setFilePath(klausurXmlFile.getAbsolutePath());
		importer.setQuestionnaire(q);
		// The error listener appends every error text here; a non-empty buffer after the run is
		// the only failure signal checked below.
		StringBuffer buf = new StringBuffer();
		importer.setErrorListener((s, e) -> {
			buf.append(s);
		});
		StringBuffer summary = new StringBuffer();
		importer.setFinishedListener(() -> {
			Set<String> keys = importer.getKeys();
			if( keys != null) {
				keys.forEach(summary::append);
			}
		});
		// Blocks until the import has finished, so both buffers are complete when read below.
		ActionRunner.runAndWait(importer);
		if (!buf.toString().isEmpty()) {
			SwingHelpers.showErrorDialog(
					Messages.getString("generic.er.could.not.load"), 
					buf.toString());
			// Cleanup happens before the lock is released and the process exits, so the next start
			// finds neither leftover files nor a held lock.
			if (TempFiles.getTempDir() != null) {
				try {
					FileUtils.cleanDirectory(TempFiles.getTempDir());
				} catch (IOException e1) {
					logger.log(Level.SEVERE, "Could not clean temp dir", e1);
				}
			}
			LockFileManager.release();
			System.exit(1);
			return( null);
		} else if( ! summary.toString().isEmpty()) {
			JOptionPane.showMessageDialog(mainFrame, summary.toString(),Messages.getString("importfile.ti.summary"),JOptionPane.INFORMATION_MESSAGE);
		}
		// Each message is expected as type;file;mime, e.g. logo_questionnaire;logo.png;image/png
		// gives LogoType.LOGO_QUESTIONNAIRE, the file logo.png and that mime type.
		for(String name :importer.getMessages()) {
			String[] params = name.split(";");
			LogoType type = LogoType.valueOf(params[0].toUpperCase());
			String logoName = type.toString();
			String fileName = params[1];
			String mime = params[2];
			// Resolved against the parent of dataDir because unpackDatabase unzips an import
			// archive there.
			File logoImageFile = new File(dataDir.getParent(), fileName);
			// A name such as ../../x.png resolves outside the archive directory, so that entry is
			// logged and skipped rather than read.
			if( ! isInsideDirectory(dataDir.getParent(), logoImageFile)) {
				logger.log(Level.SEVERE, "Logo file not within archive directory: " + fileName);
				continue;
			}
			// An existing document of that name gets its default-language file replaced; otherwise
			// a new document is created from the file's stream and length.
			if( DocumentEntry.exists(logoName, Area2.getRoot())) {
				DocumentEntry d = DocumentEntry.loadDocument(logoName, 
						Area2.getRoot());
				d.saveFile(Language.getDefaultLanguage(), logoImageFile, mime);
				d.save();
				
			} else {
				try {
					DocumentEntry.createFromStream(logoName, 
							Area2.getRoot(),
							mime, 
							new FileInputStream(logoImageFile), 
							logoImageFile.length(), 
							"");
				} catch (FileNotFoundException e) {
					throw new InternalError("Could not load tempImageFile");
				}
			}
			// Only the questionnaire logo also turns on the logo flag of the print settings.
			if(type == LogoType.LOGO_QUESTIONNAIRE){
				PaperPrintSettings.questionnaireUseLogo.setValue(q,true);
			}
		}
		// The import is expected to have put its catalog at index 0; its language is forced to the
		// default language to match the evaluation.
		FragenkatalogQuestionCatalog qc = q.getCatalogAt(0);
		if( ! qc.getLanguage().equals(Language.getDefaultLanguage())) {
			qc.setLanguage(Language.getDefaultLanguage());
		}
		return qc;
	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
	 * test; a null base is treated as the current directory. Any IOException counts as outside.
	 */
	private static boolean isInsideDirectory(String baseDir, File file) {
		try {
			File base = new File(baseDir == null ? "" : baseDir).getCanonicalFile();
			File target = file.getCanonicalFile();
			return target.toPath().startsWith(base.toPath());
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Could not resolve path", e);
			return false;
		}
	}

	/**
	 * Speichert ein Logo in die Datenbank
	 * @param logoName Name des Logos
	 */
	private static void storeLogo(String logoName) {
		// Prefers the logo file named in the configuration; when none is configured or reading
		// fails, the bundled image resource is stored instead, with the fixed length given below.
		try {
			File logoImageFile = Config.getFile(logoName,
					TempFiles.getTempDir());
			if ( logoImageFile != null ) {
				DocumentEntry.createFromStream(logoName,
						Area2.getRoot(), 
						"image/png", 
						new FileInputStream(logoImageFile), 
						logoImageFile.length(), 
						"");
				return;
			}
		} catch (IOException e1) {
			logger.log(Level.SEVERE, "", e1);
		}	
		DocumentEntry.createFromStream(logoName,
				Area2.getRoot(), 
				"image/png", 
				Images.class.getResourceAsStream("klaus_grau"), 
				5369, 
				"");
	}

	@Override
	protected SurveyType2 getAppInfo() {
		return SurveyType2.KLAUS;
	}

	@Override
	protected String[] getStartupSteps() {
		String platform[] = { 
				Messages.getString("klausplash.progress.1"), 
				Messages.getString("klausplash.progress.2"),
				Messages.getString("klausplash.progress.3"),
				Messages.getString("klausplash.progress.4"),
				Messages.getString("klausplash.progress.5"),
				Messages.getString("klausplash.progress.6"),
				Messages.getString("klausplash.progress.7"),
				Messages.getString("klausplash.progress.8") };
		return( platform);
	}

	@Override
	protected Application createWindow(User u, AreaRole role) {
		// Both repairs run on the opened exam before the application window is built from it.
		checkDuplicateQuestionIds();
		ensureDefaultFormulas();
		return( new KlausApplication(u, dataDir, selectedFile));
	}

	/**
	 * Installs the default scoring schemes only when none of the stored schemes is a standard one,
	 * so opening an older file adds them once.
	 */
	private static void ensureDefaultFormulas() {
		List<ScoringScheme> existingSchemes = ScoringScheme.findAll();
		for (ScoringScheme s : existingSchemes) {
			if ( s.isStandard()) {
				return;
			} 
		}
		ScoringScheme.installDefaults();
	}

	/**
	 * Finds questions sharing an external id and either reports the clash or renames the
	 * duplicates; questions without an external id are ignored.
	 */
	private static void checkDuplicateQuestionIds() {
		Vector<Frage> duplicates = new Vector<Frage>();
		Map<String, Frage> existing = new HashMap<String, Frage>();
		FragenkatalogQuestionCatalog qc = KlausApplication.getExamModel();
		for (int i=0; i<qc.getQuestionCount(); i++) {
			Frage question = qc.getQuestion(i);
			String externalId = question.getExternalId();
			if (externalId != null) {
				Frage tmp = existing.get(externalId);
				if (tmp == null) {
					existing.put(externalId, question);
				} else {
					// For ids A, B, A, A this collects the first A once and both later ones,
					// giving three entries; B is untouched.
					if (!duplicates.contains(tmp)) {
						duplicates.add(tmp);
					}
					duplicates.add(question);
				}
			}
		}
		if (!duplicates.isEmpty()) {
			// Once answers other than calibration ones exist and permutations are enabled,
			// changing ids is refused and only an error is shown; in every other case each
			// duplicate gets "d" plus its record id, e.g. d42.
			int calibrationCount = AnswerDao.countNonCalibration();
			boolean isCalibrationImpossible = calibrationCount > 0;
			boolean strict = KlausApplication.getExamModel().isPermutationEnabled();
			if (isCalibrationImpossible && strict) {
				GuiFactory.showErrorDialog(Messages
						.getString("klausmain.er.duplicateids.ti"), Messages
						.getString("klausmain.er.duplicateids"));
			} else {
				for (Frage d : duplicates) {
					d.setExternalId("d" + d.getRecordId());
					d.save();
				}
			}
				
			// With permutations enabled and no such answers yet, the item names are read before
			// clearItems, then the permutations are rebuilt from them and stored as pair specs.
			if (!isCalibrationImpossible && strict) {
				int itemCount = qc.countItems();
				String[] items = new String[itemCount];
				for (int i=0; i < itemCount; i++) {
					items[i] = qc.getItemName(i);
				}
				qc.clearItems();
				qc.save();
				List<PairSpec> paarConfig = PermutationManager.createPermutations(items, qc);
				for (PairSpec p : paarConfig) {
					qc.addPairSpec(p);
				}
				qc.save();
			}
		}
	}

	/**
	 * If the archive contains klausur.xml, the exam is being imported: the whole archive goes to
	 * the parent of dataDir and the config is returned. Otherwise it returns null and
	 * openFileDatabase unzips the archive into dataDir itself. On an IOException it shows an error
	 * and also returns null.
	 */
	DatabaseConfig unpackDatabase() {
		DatabaseConfig dbConfig = null;
		try {
			klausurXmlFile = ZipUtil.extractEntry(selectedFile, "klausur.xml");
			if( klausurXmlFile != null) { // Klausur wird importiert
				dbConfig = createFileDbConfig(dataDir, getDatabaseName());
				File targetDir = dataDir.getParentFile();
				ZipUtil.unzip(selectedFile, targetDir);
			}
			return dbConfig;
		} catch (IOException e) {
			logger.log(Level.SEVERE, "not unzippable", e);
			SwingHelpers.showErrorDialog(Messages
					.getString("klausloaderror.er.title"), Messages
					.getString("generic.er.could.not.load"));
			Application.showMessage(1);
			return null;
		}
	}

	@Override
	protected String getNeedUpdateMessage() {
		return( Messages.getString("klausupdate.qu.update.file"));
	}

	@Override
	protected AbstractProgressFrame createMainFrame() {
		return( new DefaultSizedPanel( getInternalName()));
	}

	/**
	 * Quotes the GROUPING column in the database script, as GROUPING is not allowed as identifier
	 */
	public static void fixDatabaseScript(File file) throws IOException {
		// Rewrites every ",GROUPING VARCHAR(" in klausdb.script to ",\"GROUPING\" VARCHAR(", e.g.
		// ,GROUPING VARCHAR(20) becomes ,"GROUPING" VARCHAR(20); a missing script is left alone.
		File d = new File( file, "klausdb.script");
		if( d.exists()) {
			String s = Stuff.readFile( d, true);
			s = s.replace( ",GROUPING VARCHAR(", ",\"GROUPING\" VARCHAR(");
			Stuff.writeFile(s, d);
		}
	}

	/**
	 * Runs after unzipping and before connecting: it patches the script, then scans the files for
	 * the edition markers klaus.type or klaus-i.type and for a stored licence.key.
	 */
	protected void prepareDatabaseFiles() throws IOException {
		fixDatabaseScript( dataDir);
		File[] list = dataDir.listFiles();
		if( list == null) {
			return;
		}
		String keyName = null;
		for( File file: list) {
			String name = file.getName();
			if( name.equals("klaus.type")) {
				keyName = "klaus";
			} else if( name.equals("klaus-i.type")) {
				keyName = "klaus-i";
			} else if( name.equals("licence.key")) {
				String oldContent = Licence.readLicenceFile(dataDir);
				boolean update = false;
				// A stored licence is taken over without asking when none is active; a different
				// active licence is only replaced after the user confirms the modal dialog.
				if( Initializer.getLicence() == null) {
					update = true;
				} else if( ! Initializer.getLicence().matches(new Licence(oldContent))) {
					UpdateLicenceDialog dialog = new UpdateLicenceDialog();
					dialog.setModal(true);
					dialog.setVisible(true);
					update = dialog.getConfirmed();
				}
				if( update) {
					Licence.saveLicence( oldContent);
					// Returns right after re-checking the licence, so any *.type markers found so far are
					// ignored.
					Initializer.checkLicence(null, ! GraphicsEnvironment.isHeadless());
					return;
				}
			}
		}
		// The edition marker only takes effect under a demo licence, where it fixes the value
		// getLicenceType returns.
		if( keyName != null && Initializer.isDemoLicence()) {
			setCachedLicenceType(keyName);
			return;
		}
	}
	
	/**
	 * Pads to six digits, e.g. 42 gives 000042; larger numbers keep all their digits.
	 */
	public static String formatId( int id) {
		return(idFormat.format( id));
	}

	/**
	 * Creates a course with empty names and id "-1", then clears the permutation number that
	 * createCourse may have assigned.
	 */
	public static Course createDummyCourse() {
		Course course = createCourse("", "", "-1", "", new String[0]);
		course.setExtAtt(EvaluationOption.KLAUS_PERMUTATION_NUM, (String)null);
		course.save();
		return course;
	}

	/**
	 * Erzeuge einen Schein
	 * @param attributes optionale Zusatzattribute
	 */
	public static Course createCourse( String firstName, String secondName, String id, String courseNo, String[] attributes) {
		return( createCourseFull( firstName, secondName, id, courseNo, "", null, false, attributes, null));
	}
	
	/**
	 * Erzeuge einen Schein inkl. Zusatzoptionen
	 * @param rawId kodierter id
	 * @param attributes optionale Zusatzattribute
	 */
	public static Course createCourseWithOptions( String firstName, String secondName, String id, String courseNo, String rawId, String permutation, boolean isAaClause, String[] attributes) {
		return( createCourseFull( firstName, secondName, id, courseNo, rawId, permutation, isAaClause, attributes, null));
	}
	
	/**
	 * Erzeuge einen Schein inkl. Zusatzoptionen
	 * @param rawId kodierter id
	 * @param attributes optionale Zusatzattribute
	 * @param pBuckets sofern definiert
	 */
	public static Course createCourseFull( String firstName, String secondName, String id, String courseNo, String rawId, String permutation, boolean isAaClause, String[] attributes, String[] pBuckets) {
		// A person is created first so that its generated id, formatted by formatId, becomes part
		// of the course's scan key.
		PersonData p = new PersonData( rawId, secondName, firstName, Secretariat.none, courseNo, Boolean.FALSE, Boolean.FALSE, Application.getProject(), "", "", null, Language.getDefaultLanguage(), pBuckets, null);
		Person person = Person.create( p);
		Course course = Course.create( new ScanKey( Application.getDatabase(),id, KlausMain.formatId( person.getId().intValue()), person, KlausApplication.getOrCreateKlausConfig(), KlausApplication.createExamSettings(), null, 0, Boolean.valueOf( true), null, null, attributes));
		// Permutation numbers are only assigned when the exam defines permutations.
		Map<String, Integer> permutations = KlausApplication.getExamModel().getPermutations();
		if( ! permutations.isEmpty()) {
			Integer i = null;
			// The given permutation is looked up by name first and, failing that, read as a
			// number; an unparsable value is logged and treated as absent.
			if( ! Stuff.isEmpty( permutation)) {
				i = permutations.get( permutation);
				if( i == null) {
					try {
						i = Integer.parseInt( permutation);
					} catch( NumberFormatException e) {
						logger.log( Level.SEVERE, "Permutation not found", e);
					}
				}
			}
			// Without a given permutation, the course before last in the list from getCourses
			// supplies the number plus one, which rotates courses through the variants.
			if( i == null) {
				List<Course> scheine = Application.getDatabase().getCourses();
				int size = scheine.size();
				if( size > 1) {
					Course preLetzterSchein = scheine.get( size - 2);
					String nachPatPerm = preLetzterSchein.getExtAtt( EvaluationOption.KLAUS_PERMUTATION_NUM);
					if( ! Stuff.isEmpty( nachPatPerm)) {
						try {
							// this permutation was already this of the previous sheet plus one
							i = Integer.parseInt( nachPatPerm) + 1;
						} catch( NumberFormatException e) {
							logger.log( Level.SEVERE, "Could not parse permno", e);
						}
					}
				} 
			} 
			// Reduced modulo the number of permutations, e.g. with three variants a previous
			// number 2 gives 3 % 3 = 0; with no source at all the course gets 0.
			if( i == null) {
				i = 0;
			} else {
				i = i % permutations.size();
			}
			course.setExtAtt( EvaluationOption.KLAUS_PERMUTATION_NUM, i + "");
		}
		course.setExtAtt( EvaluationOption.AA_CLAUSE_REFEREE, String.valueOf( isAaClause));
		// A course with the AA clause disables the current grading schema when one exists.
		if( isAaClause && GradingSchema.getCurrent() != null) {
			GradingSchema.getCurrent().setEnabled( false);
		} 
		course.save();
		// The score cache is cleared after saving so later score lookups include the new course.
		ScoreCache.clearCache();
		return( course);
	}
	
	@Override
	public String getProgramName() {
		return( PlatformUtils.getPropertyFilePath( ".klaus.properties"));
	}

	/**
	 * Returns false if any item has a non-empty permutation pattern.
	 * @param catalog
	 * @return false if any item has a non-empty permutation pattern
	 */
	public static boolean hasEmptyPermutationPatterns(FragenkatalogQuestionCatalog catalog) {
		PermutationManager permutationManager = new PermutationManager(catalog);
		for (int i=0; i < catalog.countItems(); i++) {
			String pattern = permutationManager.getPattern(i);
			if ( ! Messages.equalsCollated("", pattern) ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Prefers "download.update.append"; otherwise prefixes "klaus.licencetype" with "devel-", e.g.
	 * klaus-i gives klaus/devel-klaus-i, and without either the result is klaus/unknown.
	 */
	@Override
	public String getShortName() {
		String revision = null;
		try {
			Properties prop = Config.loadProperties();
			revision = (String) prop.get("download.update.append");
			if( revision == null) {
				revision = (String) prop.get("klaus.licencetype");
				if( revision != null) {
					revision = "devel-" + revision;
				}
			}
		} catch (IOException e) {
			logger.log( Level.SEVERE, "", e);
		}
		if (revision == null) {
			revision = "unknown";
		}
		return "klaus/" + revision;
	}

	StartupFrame createStartupFrame() {
		// The IMS product shows the logo header variant unless dialogs are suppressed.
		if( isImsProduct() && ! SwingHelpers.getSuppressDialogs()) {
			return( new LogoHeader());
		} else {
			return( new StartupFrame());
		}
	}

	/**
	 * name of the database within the ZIP archive
	 */
	@NonNls
	String getDatabaseName() {
		return( "klausdb");
	}

	public String getUpdateUrl() {
		// An empty "download.url" setting falls back to a fixed address.
		String updateUrl = Config.getString("download.url");
		if (Stuff.isEmpty(updateUrl)) {
			updateUrl = "http://vendor-info.example/manuellesupdate";
		}
		return updateUrl;
	}

	/**
	 * Slot used both when reading the last opened file in openFileChooser and when recording it in
	 * openFileDatabase, so the two stay paired.
	 */
	public int getLastOpenFileIndex() {
		return 4;
	}

	public static String getLicenceType() {
		// The cached edition marker wins; otherwise an active licence names the product, and
		// without one the "klaus.licencetype" setting is used.
		if( cachedLicenceType != null) {
			return( cachedLicenceType);
		}
		String licenceType;
		if( Initializer.isLicenceActive() && Initializer.getLicence() != null) {
			licenceType = Initializer.getLicence().getProduct();
		} else {
			licenceType = Config.getString("klaus.licencetype");
		}
		return licenceType;
	}
	
	public static void setCachedLicenceType( String licenceType) {
		cachedLicenceType = licenceType;		
	}

	/**
	 * The Profi edition ("klaus-i", see {@link Initializer#getLicenceDisplayName}) offers the
	 * extended print options, such as the fixed answer sheet and the sheet size.
	 */
	public static boolean isExtendedVersion() {
		return Messages.equalsCollated(getLicenceType(), "klaus-i");
	}

	public static boolean isImsProduct() {
		// The edition comes from the "release.product.identifier" setting, compared with collation
		// against "klaus-m".
		String product = Config.getString("release.product.identifier");
		return Messages.equalsCollated(product,"klaus-m");
	}

	/**
	 * The scan edition is the IMS product, which reads sheets of IMS exams; like
	 * {@link #shouldGenerateExamId} it offers no generated exam ids.
	 */
	public static boolean isScanEdition() {
		return isImsProduct();
	}

	/**
	 * The answer label and text of the print panels belong to the extended print options, see
	 * {@link #isExtendedVersion()}.
	 */
	public static boolean isExtendedAnswers() {
		return isExtendedVersion();
	}

	/**
	 * Whether new exams get a generated exam id: the "klaus.generate.exam.id" setting, never in the
	 * IMS product, as {@link #shouldGenerateExamId} decides.
	 */
	public static boolean generatesExamIds() {
		return ! isImsProduct() && Config.isEnabled( "klaus.generate.exam.id");
	}

	/**
	 * The exam variants (permutations) exist only where the product uses question permutations, see
	 * {@link Initializer#usesQuestionPermutations()}.
	 */
	public static boolean isPermutationsHidden() {
		return ! Initializer.usesQuestionPermutations();
	}

	/**
	 * Whether results can be sent by e-mail (mail button, e-mail settings tab).
	 */
	public static boolean isMailEnabled() {
		// No feature or edition names this; a normal function, so on unless switched off.
		return Config.getBoolean("klaus.mail.enabled", true);
	}

	/**
	 * A client works on the database of a server (the PostgreSQL connection of the preferences'
	 * database tab) instead of the exam file's own database.
	 */
	public static boolean isClientMode() {
		DatabaseConfig db = Initializer.getDbmsConfig().getDatabaseConfig();
		return db != null && db.getDatabase() != null && db.getDatabase().startsWith("jdbc:postgresql:");
	}

	/**
	 * The program runs as a server, see {@link Initializer#isServerMode()}.
	 */
	public static boolean isServerMode() {
		return Initializer.isServerMode();
	}

	/**
	 * Whether the checklist handling of the recognition options ({@code RecoParams.chklstMode}) is offered.
	 */
	public static boolean isChecklistAvailable() {
		// No feature or edition names this; a normal recognition option, so on unless switched off.
		return Config.getBoolean("klaus.checklist.available", true);
	}

	/**
	 * Whether a choice question may have a single answer instead of at least two.
	 */
	public static boolean allowsSingleAnswer() {
		// No feature or edition names this; an extra, so off unless switched on.
		return Config.getBoolean("klaus.single.answer.allowed", false);
	}

	/**
	 * Whether the page labels of recognised pages count the problems left to correct.
	 */
	public static boolean isProblemCountEnabled() {
		// No feature or edition names this; a normal function, so on unless switched off.
		return Config.getBoolean("klaus.problem.count.enabled", true);
	}

	/**
	 * Whether the randomisation options of the online exam (shuffled parts and questions) are hidden.
	 */
	public static boolean isRandomizationHidden() {
		// No feature or edition names this; the options are a normal function, so shown unless hidden.
		return Config.getBoolean("klaus.randomization.hidden", false);
	}

	/**
	 * Whether the page views show all recognition annotations instead of only the question frame:
	 * in expert mode, see {@link Initializer#isExpertMode()}.
	 */
	public static boolean showsAllAnnotations() {
		return Initializer.isExpertMode();
	}

	/**
	 * Prüft, ob noch genügend IDs verfügbar sind.
	 * @param numberOfIds Anzahl angeforderter und garantierter IDs.
	 * @return true, falls noch genügend IDs verfügbar sind.
	 */
	public static boolean isWithinSequenceLimit(int numberOfIds) {
		// The limit is 999998 after the decrement; e.g. 10 requested with the sequence at 999990
		// gives 1000000, which is over the limit, so false.
		int maxId = 999999;
		maxId--;
		int current = Initializer.getDbmsSettings().nextSequence( "questionnareseq");
		return (numberOfIds + current) <= maxId;
	}
	
	/**
	 * The evaluation is found by its name "Klaus" in the root area, the name createSampleExam
	 * gives it.
	 */
	public static Evaluation getKlausEvaluation() {
		return( Evaluation.findByName( Area2.getRoot(), "Klaus"));
	}

	@Override
	protected Evaluation getDefaultEvaluation(User u, Area2 fach, AreaRole role) {
		return getKlausEvaluation();
	}

	@Override
	public UpdateType createDataModel() {
		return UpdateType.NONE;
	}

	@Override
	protected boolean isManageAllowed() {
		return false;
	}

	@Override
	protected boolean allowsEmptySelection() {
		return false;
	}

	@Override
	protected void onDatabaseConnected() throws DatabaseException {
		// Old internal error entries are deleted only when an existing schema is about to be
		// updated.
		if( ! DatabaseSchema.isSchemaMissing() && DatabaseSchema.needsUpdate()) {
			InternalErrorLogger.getInstance().deleteOldEntries();
		}
	}

	@Override
	protected void afterConnection(Database db) {
		// set lock mode to optimistic control, row-based locking
		db.execute("SET DATABASE TRANSACTION CONTROL MVLOCKS");

		// choose rollback without waiting if value has changed
		db.execute("SET DATABASE TRANSACTION ROLLBACK ON CONFLICT TRUE");

		// These HSQLDB SET statements apply settings to the opened database: the SQL event log
		// level and the sizes of the file cache.
		db.execute("SET DATABASE EVENT LOG SQL LEVEL 3");
		db.execute("SET FILES CACHE SIZE 60000");
		db.execute("SET FILES CACHE ROWS 60000");
	}

	/**
	 * Command-line arguments are tried first: the first existing regular file with an allowed
	 * extension is opened without showing the startup frame. Otherwise the startup frame's choice
	 * decides between opening the last or a backup exam, choosing a file, creating a new exam, or
	 * giving up with null.
	 */
	@Override
	protected DatabaseConfig getDefaultDbSettings() {
		if( ! leftoverArgs.isEmpty()) {
			for (String arg: leftoverArgs) {
				if (arg != null) {
					String suffix = ScanInputFileSetting.extractExtension(arg);
					if (suffix != null && this.getAllowedExtensions().contains(suffix)) {
						File file = new File(arg);
						if (file.exists() && file.isFile()) {
							selectedFile = file.getAbsoluteFile();
							fileSelected = true;
							return( openFileDatabase(false));
						}
					} else {
						logger.log(Level.INFO, "given file has no valid file extension");
					}
				}

			}
		}
		StartupFrame startFrame = createStartupFrame();
		startFrame.setVisible(true);
		// The startup frame must notify on its own monitor once it has a result; interrupts are
		// ignored, so this only ends when hasResult is true.
		synchronized (startFrame) {
			while( ! startFrame.hasResult()) {
				try {
					startFrame.wait();
				} catch (InterruptedException e) {
					// Ignore
				}
			}
		}

		// Expert mode from the startup frame suppresses all later dialogs, which also skips the
		// file-type check in getStartupError.
		if( startFrame.isExpertMode()) {
			SwingHelpers.setSuppressDialogs( true);
		}
		fileSelected = true;
		if (startFrame.isOpenSelectedExam()) {
			String fileName = startFrame.getSelectedFile();
			if (fileName != null) {
				selectedFile = new File(fileName);
				return( openFileDatabase(false));
			} else {
				SwingHelpers.showErrorDialog(Messages
						.getString("generic.er.title"), Messages
						.getString("filedb.er.could.not.find.last.file"));
				Application.showMessage(1);
				return null;
			}
		} else if (startFrame.isOpenBackupExam()) {
			String fileName = startFrame.getSelectedFile();
			if( fileName != null) {
				selectedFile = new File(fileName);
				return openFileDatabase(true);
			} else {
				SwingHelpers.showErrorDialog(Messages
						.getString("generic.er.title"), Messages
						.getString("filedb.er.could.not.find.backup.file"));
				Application.showMessage(1);
				return null;
			}
		} else if (startFrame.isOpenExisting()) {
			return openFileChooser();
		} else if (startFrame.isNewExam()) {
			// A new exam only needs an empty data directory; the database is created empty and
			// filled later by initDatabaseData. A failing temp directory returns null settings
			// after the error.
			DatabaseConfig settings = null;
			try {
				createDataDir();
				settings = createFileDbConfig(dataDir, getDatabaseName());
			} catch (IOException e) {
				SwingHelpers.showErrorDialog(
						Messages.getString("generic.er.title"), Messages
						.getString("generic.could.not.create.tempfile"));
				Application.showMessage(1);
			}
			return settings;
		} else {
			Application.showMessage(1);
			return null;
		}
	}

	/**
	 * The chooser starts in the folder of the last opened file when one is recorded and runs on
	 * the event thread, blocking until it closes. No selection ends in an error and null.
	 */
	private DatabaseConfig openFileChooser() {
		ScanInputFileSetting setting = new ScanInputFileSetting(FileDialogMode.OPEN_FILE, getFileSuffix(), (String) null);
		String lastfile = Initializer.getLastOpenFile(getLastOpenFileIndex());
		if (lastfile != null) {
			File file = new File(lastfile);
			setting.getDeleteErrorMessage(file.getParentFile().getAbsolutePath());
		}
		try {
			SwingUtilities.invokeAndWait(new InvokeRunnable(this, setting));
		} catch (InterruptedException | InvocationTargetException e) {
			logger.log(Level.SEVERE, "choosing file", e);
		}
		selectedFile = setting.getSelectedFile();
		if ( selectedFile != null) {
			return openFileDatabase(false);
		} else {
			SwingHelpers.showErrorDialog(
					Messages.getString("generic.er.title"), Messages
							.getString("filedb.er.no.file.selected"));
			Application.showMessage(1);
			return null;
		}
	}

	/**
	 * Checks readability, takes the lock, swaps in a backup when one exists, unpacks and prepares
	 * the files, and returns the config for the database in dataDir. Every failure shows a message
	 * and returns null.
	 */
	private DatabaseConfig openFileDatabase(boolean checkTempVersion) {
		if (!Stuff.isReadableFile(selectedFile)) {
			SwingHelpers.showErrorMessage(Messages.getString("filedb.er.could.not.read.file", selectedFile.getAbsolutePath()));
			Application.showMessage(1);
			return null;
		}

		// The lock file sits beside the archive under its name without extension plus ".lock"; a
		// non-null result names the other user holding it.
		File lockFile = new File(selectedFile.getParentFile(), FileSelector.getNameWithoutExtension(selectedFile) + ".lock");
		String otherUserName = LockFileManager.acquire(lockFile, 5);
		if( otherUserName != null) {
			SwingHelpers.showErrorMessage(otherUserName + "\n" + Messages.getString("filedb.er.program.will.exit.now"));
			Application.showMessage(1);
			return null;
		}

		// Unless a backup was explicitly chosen, a backup found for the file is opened instead and
		// then treated like a chosen backup.
		if (!checkTempVersion) {
			File tmpFile = BackupManager.findBackup(selectedFile, getFileSuffix());
			if (tmpFile != null) {
				selectedFile = tmpFile;
				checkTempVersion = true;
			}
		}

		try {
			createDataDir();
			// A non-null config means an import archive, already unpacked to the parent directory,
			// so the normal unzip and preparation are skipped.
			DatabaseConfig dbConfig = unpackDatabase();
			if (dbConfig != null) {
				return dbConfig;
			}
			ZipUtil.unzip(selectedFile, dataDir);
			prepareDatabaseFiles();
		} catch ( IOException e) {
			logger.log(Level.SEVERE, "not unzippable", e);
			SwingHelpers.showErrorDialog(Messages
					.getString("generic.er.title"), Messages
					.getString("generic.er.could.not.load"));
			deleteDataDir();
			Application.showMessage(1);
			return null;
		}
		// A backup's extension is cut off to get the name to save under, e.g. /x/exam.klaus.bak
		// gives /x/exam.klaus; an unnamed backup leaves no file name, and the document is marked
		// modified either way.
		if ( checkTempVersion ) {
			if( ! selectedFile.getName().startsWith(BackupManager.unnamedFileName)) {
				String s = selectedFile.getAbsolutePath();
				String s1 = s.substring(0, s.lastIndexOf("."));
				selectedFile = new File(s1);
			} else {
				selectedFile = null;
			}
			markDocumentModified();
		}
		 
		if ( selectedFile != null ) {
			Initializer.addLastOpenFile(getLastOpenFileIndex(), selectedFile
				.getAbsolutePath()); 
		}
		return createFileDbConfig(dataDir, getDatabaseName());
	}

	private void createDataDir() throws IOException {
		// Each call creates a new temporary directory, so an earlier dataDir is no longer
		// referenced.
		dataDir = TempFiles.createTempDir(getFileSuffix());
	}

	@Override
	protected boolean usesWindowFrame() {
		return( fileSelected);
	}

	@Override
	protected Area2 getDefaultArea() {
		return Area2.getById(3);
	}

	@Override
	protected List<Area2> getAvailableAreas(User authenticated) {
		Vector<Area2> areas = new Vector<Area2>(1);
		areas.add(Area2.getRoot());
		return areas;
	}
	
	@Override
	protected String getDbProgressText() {
		return Messages.getString("filedb.pr.opening.file");
	}

	@Override
	protected String getDbErrorMessage(String startupError) {
		return Messages.getString("filedb.er.could.not.read");
	}

	@Override
	protected String getOldVersionMessage() {
		return Messages.getString("filedb.er.version.too.old"); 
	}

	@Override
	protected String getUpdateCanceledMessage() {
		return Messages.getString("filedb.er.cannot.open");
	}

	@Override
	protected String getUpdateFailedMessage(Exception startupError) {
		return Messages.getString("filedb.er.could.not.update");
	}

	private void initializeSession() {
		// HSQLDB's own logging reconfiguration is turned off before any connection is made.
		System.setProperty("hsqldb.reconfig_logging", "false");
		DatabaseConfig settings = resolveDbSettings();
		// The main frame is shown before connecting only when a file was chosen, the run is
		// interactive and the frame is not already showing.
		if (usesWindowFrame() && isInteractive() && !frameShown) {
			showMainFrame();
		}
		// After a successful connection the schema is created or updated, the language is checked,
		// and the user named by checkNewVersion is logged in.
		if (connectDatabase(settings)) {
			Logger.getLogger("hsqldb.db").setLevel(Level.WARNING);
			createSchema();
			verifyLanguage();
			Initializer.onDatabaseReady();
			loginUser(User.findByName(checkNewVersion()), dbUpdateMode);
		}
	}

	@Override
	public void runStartup() {
		// The online portal feature is denied before the base startup runs; checkOnlineUpdate then
		// continues the startup.
		Initializer.denyFeature(Feature.ONLINE_PORTAL);
		super.runStartup();
		checkOnlineUpdate();
	}

	@Override
	public boolean isRoleEnabled( AreaRole role) {
		return false;
	}

	
	/**
	 * Removes the whole temporary data directory after a failed open; errors are only logged.
	 */
	protected void deleteDataDir() {
		if (dataDir!= null) {
			try {
				FileUtils.deleteDirectory(dataDir);
			} catch (IOException e) {
				logger.log(Level.SEVERE, "Could not delete data dir", e);
			}
		}
	}

	protected void completeStartup() {
		// In kiosk mode the licence holder is checked before the session starts.
		if( isKioskMode()) {
			KlausMain.checkLicenceHolder();
		}
		initializeSession();
	}

	@Override
	protected boolean isAllowedForUser(User user, Area2 fach) {
		return true;
	}

	/**
	 * Set by the cancel and error listeners below; the wait loop in checkOnlineUpdate only ends
	 * once it is true.
	 */
	public boolean updateFinished;
	void checkOnlineUpdate() {
		// Update mode, a headless run, queued command actions, the "noonlineupdate" system
		// property or either disabling setting skip the check and continue the startup at once.
		if( dbUpdateMode ||
				GraphicsEnvironment.isHeadless() || 
				(commandActions != null && !commandActions.isEmpty())) {
			completeStartup();
			return;
		}
		if( Boolean.valueOf( System.getProperty("noonlineupdate")).booleanValue()) {
			completeStartup();
			return;
		}
		if (Config.isEnabled("omit_onlineupdate")) {
			logger.log(Level.FINE, "Omitting online update..." );
			completeStartup();
			return;
		}
		if (Config.isEnabled("user.no_auto_update_on_startup")) {
			logger.log(Level.FINE, "User did disable auto update." );
			completeStartup();
			return;
		}

		UpdateHandler checkUpdate = createRequirementCheck();
		// On cancel, outside kiosk mode, the user's answer decides whether the check on startup
		// stays disabled; then the waiting thread is woken.
		checkUpdate.setCanceledListener((s) -> {
			if( ! isKioskMode()) {
				Config.setEnabled("user.no_auto_update_on_startup", GuiFactory.askConfirmation(Messages.getString("main.ti.disable.auto.update"), Messages
						.getString("main.qu.disable.auto.update")));
			}
			updateFinished = true;
			synchronized (KlausMain.this) {
				KlausMain.this.notifyAll();
			}
		});
		checkUpdate.setFinishedListener(new UpdateCheckListener(this, checkUpdate));
		checkUpdate.setErrorListener((s, t) -> {
			String downloadText = checkUpdate.getDescription();
			if( downloadText != null) {
				JOptionPane.showMessageDialog(null, Messages.getString("main.er.update.not.loaded", downloadText));
			}
			updateFinished = true;
			synchronized (KlausMain.this) {
				KlausMain.this.notifyAll();
			}
		});
		ActionRunner.enqueueAction(checkUpdate);
		// Blocks the startup thread until a listener reports the end of the update check;
		// interrupts just restart the wait.
		synchronized( this) {
			while( ! updateFinished) {
				try {
					wait();
				} catch (InterruptedException e) {
					// like a while( true) loop. We simply restart it.
				}
			}
		}
		completeStartup();
	}
	@Override
	protected void beforeDatabaseSync() {
		// Only the online edition checks this: a file without the ConvertZensusLogos migration
		// recorded is explained as paper-only and the process exits with code 1.
		if( ! isOnline()) {
			return;
		}
		if( ! DatabaseSchema.isMigrationRecorded(new ConvertZensusLogos())) {
			showError(true, "Die gewählte Datei ist nur für Papierprüfungen geeignet und kann daher hier nicht geöffnet werden.\n"
					+ "Möchten Sie die Aufgaben aus dieser Datei in einer Onlineprüfung nutzen?\n"
					+ "Dann legen Sie jetzt eine neue Prüfung an.\n"
					+ "Nutzen Sie anschließend die Import-Funktion in der Prüfungs-Struktur und wählen Sie als Quelle die Datei, die Sie gerade öffnen wollten.");
			System.exit(1);
		}
	}

	@NotNull
	protected UpdateChecker createRequirementCheck() {
		return new VersionRequirementCheck();
	}
}
