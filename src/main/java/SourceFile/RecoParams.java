/*
 * Collects the settings for printing exam sheets, recognizing scanned answers, exam permissions
 * and a set of unlabeled text values into one parameter group, and builds the recognition objects
 * those settings call for. createDecider reads the correction handling and the stored decider
 * choice, then returns a calibration-based or an adaptive decider; the calibration path falls back
 * to the adaptive one when no calibration data is found. createStandardNC maps the
 * needs-correction strategy and verify mode onto one checker class. isRecoQuestion separates
 * multi-select questions from numeric and MATRIKEL fields. The factory methods read
 * Application.getDatabase on each call, so they follow the current stored values.
 */
package SourceFile;

import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.model.Frage;
import de.talvano.zensus.paper.RecoCalibrationData;
import de.talvano.zensus.paper.RecoQuestionData;
import de.talvano.zensus.paper.decider.AdaptiveRecoStateDecider;
import de.talvano.zensus.paper.decider.AlsoWhenNonMarked;
import de.talvano.zensus.paper.decider.CalibrationRecoStateDecider;
import de.talvano.zensus.paper.decider.CheckForCorrectNum;
import de.talvano.zensus.paper.decider.CheckMarksMatchExpected;
import de.talvano.zensus.paper.decider.CheckNone;
import de.talvano.zensus.paper.decider.CheckOnlyNonMarked;
import de.talvano.zensus.paper.decider.KlausStandardNC;
import de.talvano.zensus.paper.decider.RecoStateDecider;
import de.talvano.zensus.paper.decider.RecoStateDecider.AvailableDeciders;

public class RecoParams extends ParamGroup2 {

	/**
	 * Stored under "renTifToId". The aliases RENAME_IMAGE_FILES and renameTifToId further down are
	 * this same object.
	 */
	public static final YesNoSetting2 renTifToId = new YesNoSetting2("renTifToId", Messages.getString("recoparam.rename.image.files", new Object[0]), false); //$NON-NLS-1$
	public static final YesNoSetting2 printQuestionPoints = new YesNoSetting2(
			"printQuestionPoints", Messages.getString("printexam.cb.points", new Object[0]), true); //$NON-NLS-1$
	public static final YesNoSetting2 printQuestionNumbers = new YesNoSetting2(
			"printQuestionNumbers", Messages.getString("printexam.cb.question.numbers", new Object[0]), //$NON-NLS-1$
			true);
	public static final YesNoSetting2 printQuestionsheetBeforeAnswersheet = new YesNoSetting2(
			"printQuestionsheetBeforeAnswersheet", Messages.getString("printexam.cb.questionaire.before.each.answersheet", new Object[0]), //$NON-NLS-1$
			false);
	/**
	 * The three permission flags default to true and are not in visibleParams.
	 */
	public static final YesNoSetting2 userCanChangeExam = new YesNoSetting2("userCanChangeExam", "", true); //$NON-NLS-1$
	public static final YesNoSetting2 examGradingChangeable = new YesNoSetting2("examGradingChangeable", "", true); //$NON-NLS-1$
	public static final YesNoSetting2 examResultsAvailable = new YesNoSetting2("examResultsAvailable", "", true); //$NON-NLS-1$
	/**
	 * The three PDF layout flags are independent booleans, and their defaults switch on only the
	 * single-PDF layout.
	 */
	public static final YesNoSetting2 examPrintOnePdf = new YesNoSetting2("examPrintOnePdf", Messages.getString("klauspdfcomposition.onepdf", new Object[0]), true); //$NON-NLS-1$
	public static final YesNoSetting2 examPrintTwoPdf = new YesNoSetting2("examPrintTwoPdf", Messages.getString("klauspdfcomposition.twopdf", new Object[0]), false); //$NON-NLS-1$
	public static final YesNoSetting2 examPrintOnePerVariant = new YesNoSetting2("examPrintOnePerVariant", Messages.getString("klauspdfcomposition.pdfpervariant", new Object[0]), false); //$NON-NLS-1$
	/**
	 * Defaults to 0. Like the other bounded int settings, it is given 0 and 50 after the default,
	 * plus a help message.
	 */
	public static final IntSetting printConceptPageCount = new IntSetting(
			"printConceptPageCount", Messages.getString("printexam.cb.concept.page.count", new Object[0]), //$NON-NLS-1$ 
			0, 0, 50, Messages.getString("printexam.he.concept.page.count", new Object[0])); //$NON-NLS-1$
	/**
	 * The four enum settings below pass the same trailing null, true, null. Their defaults are the
	 * standard needs-correction rule, single-select correction handling, verification disabled and
	 * checklist off.
	 */
	public static final EnumSetting2<CorrectionNeedsStrategy> needCorrStrategy = new EnumSetting2<CorrectionNeedsStrategy>(
			"needCorrSt", Messages.getString("recoparam.needs.correction.strategy", new Object[0]) //$NON-NLS-1$
			, CorrectionNeedsStrategy.NEEDS_CORR_VAL_STD, CorrectionNeedsStrategy.class, null, true, null);
	public static final EnumSetting2<RecoCorrectionHandling> corrFillMode = new EnumSetting2<RecoCorrectionHandling>(
			"corrFill", Messages.getString("recoparam.correction.handling", new Object[0]), //$NON-NLS-1$
			RecoCorrectionHandling.VAL_CORR_NOT_ONE_AND_SINGLESEL, RecoCorrectionHandling.class, null, true, null);
	public static final EnumSetting2<CorrectionVerifying> corrVerifyMode = new EnumSetting2<CorrectionVerifying>(
			"corrVerify", Messages.getString("recoparam.correction.verifying", new Object[0]), //$NON-NLS-1$
			CorrectionVerifying.DISABLED, CorrectionVerifying.class, null, true, null);
	/**
	 * createAdaptiveDecider does not read this setting as a YesNo constant; it compares the stored
	 * value with the text "ja". The checklist flag therefore depends on what readValue returns for
	 * the stored choice.
	 */
	public static final EnumSetting2<YesNo> chklstMode = new EnumSetting2<YesNo>(
			"chklstMode", Messages.getString("recoparam.checklist.handling", new Object[0]), //$NON-NLS-1$
			YesNo.NO, YesNo.class, null, true, null);
	/**
	 * A nullable color with an empty default. Its label is a fixed string, not a Messages lookup.
	 */
	public static final NullableColorSetting examEncodeRadiosColor = new NullableColorSetting(
			"examEncodeIntoRadiosColor", "Vorbefüllte Antwortfelder (Farbe)", ""); //$NON-NLS-1$
	public static final StringSetting2 printConceptPageText = new StringSetting2(
			"printConceptPageText", Messages.getString("printexam.cb.concept.page.text", new Object[0]) //$NON-NLS-1$
			, "", Messages.getString("printexam.he.concept.page.text", new Object[0])); //$NON-NLS-1$
	/**
	 * The prolog and epilog texts start empty, and each carries a help message as its fourth
	 * argument.
	 */
	public static final StringSetting2 keyAnswerSheetProlog = new StringSetting2(
			"keyAnswerSheetProlog", Messages.getString("printexam.answersheet.prolog", new Object[0]), //$NON-NLS-1$ 
			"", Messages.getString("printexam.answersheet.prolog.he", new Object[0])); //$NON-NLS-1$
	public static final StringSetting2 keyAnswerSheetEpilog = new StringSetting2(
			"keyAnswerSheetEpilog", Messages.getString("printexam.answersheet.epilog", new Object[0]), //$NON-NLS-1$ 
			"", Messages.getString("printexam.answersheet.epilog.he", new Object[0])); //$NON-NLS-1$
	public static final TextSetting2 ausTitle = new TextSetting2("kl.aus.ti", Messages.getString("recoparam.aushang.title", new Object[0]), //$NON-NLS-1$
			Messages.getString("klausresult.in.category.title", new Object[0])); //$NON-NLS-1$
	/**
	 * Both filenames default to constants of KlausApplication. Every file pattern below defaults
	 * to KlausApplication.EXAM_ID_KEY, except the forms pattern.
	 */
	public static final TextSetting2 answersheetFilename = new TextSetting2(
			"answersheetFilename", Messages.getString("klauslayoutoptions.ti.answersheets.filename", new Object[0]), //$NON-NLS-1$
			KlausApplication.ANSWER_SHEET_FILENAME);
	public static final TextSetting2 questsheetFilename = new TextSetting2(
			"questsheetFilename", Messages.getString("klauslayoutoptions.ti.questionnaire.filename", new Object[0]) //$NON-NLS-1$
			, KlausApplication.QUESTIONNAIRE_FILENAME);
	public static final TextSetting2 answersheetFilepattern = new TextSetting2(
			"answersheetFilepattern", Messages.getString("klauspdfcomposition.pattern.information", new Object[0]), //$NON-NLS-1$
			KlausApplication.EXAM_ID_KEY);
	public static final TextSetting2 answersheetFilepatternFixed = new TextSetting2(
			"answersheetFilepatternFixed", Messages.getString("klauspdfcomposition.pattern.information", new Object[0]), //$NON-NLS-1$
			KlausApplication.EXAM_ID_KEY);
	public static final TextSetting2 answersheetFilepatternIntegrated = new TextSetting2(
			"answersheetFilepatternIntegrated", Messages.getString("klauspdfcomposition.pattern.information", new Object[0]), //$NON-NLS-1$
			KlausApplication.EXAM_ID_KEY);
	/**
	 * The only pattern whose default also appends the formatted participant-alias and
	 * participant-name placeholders.
	 */
	public static final TextSetting2 answersheetFilepatternForms = new TextSetting2(
			"answersheetFilepatternForms" //$NON-NLS-1$
			, Messages.getString("klauspdfcomposition.pattern.information", new Object[0]), //$NON-NLS-1$
			KlausApplication.EXAM_ID_KEY + Messages.getDdValueFormatted("participantAlias", true) + Messages.getDdValueFormatted("participantName", true));
	public static final TextSetting2 answersheetFilepatternMatrix = new TextSetting2(
			"answersheetFilepatternMatrix", Messages.getString("klauspdfcomposition.pattern.information", new Object[0]), //$NON-NLS-1$
			KlausApplication.EXAM_ID_KEY);
	public static final TextSetting2 answersheetFilepatternSplit = new TextSetting2(
			"answersheetFilepatternSplit", Messages.getString("klauspdfcomposition.pattern.information", new Object[0]), //$NON-NLS-1$
			KlausApplication.EXAM_ID_KEY);
	public static final TextSetting2 gentoolName = new TextSetting2("kl.gentool", "Generator tool", ""); //$NON-NLS-1$
	public static final TextSetting2 examFredId = new TextSetting2("kl.fredid", "Exam ID in Fred", ""); //$NON-NLS-1$ 
	/**
	 * From here to saveCsvliste every setting has an empty label and an empty default, except
	 * klausMcSglMa, which defaults to false. None of them is in visibleParams.
	 */
	public static final TextSetting2 keyAnnotationField = new TextSetting2(
			"keyAnnotationField", "", ""); //$NON-NLS-1$
	public static final YesNoSetting2 klausMcSglMa = new YesNoSetting2(
			"klausMcSglMa", "", false); // $NON-NLS-1$
	public static final TextSetting2 klausSaveKlausur = new TextSetting2(
			"klausSaveKlausur", "", ""); //$NON-NLS-1$
	public static final TextSetting2 klausSaveKlausurDir = new TextSetting2(
			"klausSaveKlausurDir", "", ""); //$NON-NLS-1$
	public static final TextSetting2 klausSaveAdditionalKlausur = new TextSetting2(
			"klausSaveAdditionalKlausur", "", ""); //$NON-NLS-1$
	public static final TextSetting2 klausSaveAdditionalKlausurDir = new TextSetting2(
			"klausSaveAdditionalKlausurDir", "", ""); //$NON-NLS-1$
	public static final TextSetting2 klausSaveQuestionnairePreview = new TextSetting2(
			"klausSaveQuestionnairePreview", "", ""); //$NON-NLS-1$
	public static final TextSetting2 exportKlausRaw = new TextSetting2(
			"exportKlausRaw", "", ""); //$NON-NLS-1$
	public static final TextSetting2 exportKlausRawZip = new TextSetting2(
			"exportKlausRawZip", "", ""); //$NON-NLS-1$
	public static final TextSetting2 exportKlausQuali = new TextSetting2(
			"exportKlausQuali", "", ""); //$NON-NLS-1$
	public static final TextSetting2 exportKlausQuest = new TextSetting2(
			"exportKlausQuest", "", ""); //$NON-NLS-1$
	public static final TextSetting2 klausSaveKlausurSamplesolution = new TextSetting2(
			"klausSaveKlausurSamplesolution", "", ""); //$NON-NLS-1$
	public static final TextSetting2 saveHisto = new TextSetting2("saveHisto", "", ""); //$NON-NLS-1$
	public static final TextSetting2 saveHistoGk = new TextSetting2("saveHistoGk", "", ""); //$NON-NLS-1$
	public static final TextSetting2 saveHistoEp = new TextSetting2("saveHistoEp", "", ""); //$NON-NLS-1$
	public static final TextSetting2 savePersonalResult = new TextSetting2(
			"savePersonalResult", "", ""); //$NON-NLS-1$
	public static final TextSetting2 savePersonalResultIndiv = new TextSetting2(
			"savePersonalResultIndiv", "", ""); //$NON-NLS-1$ 
	public static final TextSetting2 saveCsvliste = new TextSetting2("saveCsvliste", "", ""); //$NON-NLS-1$ 
	/**
	 * Defaults to true and is not in visibleParams.
	 */
	public static final YesNoSetting2 printFridaCover = new YesNoSetting2("printFridaCoverPdf", "Deckblatt aus Frida drucken", true);

	/*
	 * The names under which the exam settings appliers, the upload and the print dialogs refer to
	 * the settings above.
	 */
	public static final YesNoSetting2 RENAME_IMAGE_FILES = renTifToId;
	public static final YesNoSetting2 renameTifToId = renTifToId;
	public static final YesNoSetting2 PRINT_QUESTION_POINTS = printQuestionPoints;
	public static final YesNoSetting2 PRINT_QUESTION_NUMBERS = printQuestionNumbers;
	public static final YesNoSetting2 COMBINED_EXAM_SHEETS = printQuestionsheetBeforeAnswersheet;
	public static final YesNoSetting2 USER_CHANGEABLE = userCanChangeExam;
	public static final YesNoSetting2 GRADING_CHANGEABLE = examGradingChangeable;
	public static final YesNoSetting2 RESULTS_AVAILABLE = examResultsAvailable;
	public static final YesNoSetting2 SINGLE_PDF = examPrintOnePdf;
	public static final YesNoSetting2 TWO_PDFS = examPrintTwoPdf;
	public static final EnumSetting2<CorrectionNeedsStrategy> NEEDS_CORRECTION = needCorrStrategy;
	public static final EnumSetting2<RecoCorrectionHandling> VALUE_CORRECTION = corrFillMode;
	public static final EnumSetting2<YesNo> CHECKLIST = chklstMode;
	public static final NullableColorSetting ENCODE_INTO_RADIOS = examEncodeRadiosColor;
	public static final StringSetting2 ANSWERSHEET_PROLOG = keyAnswerSheetProlog;
	public static final StringSetting2 ANSWERSHEET_EPILOG = keyAnswerSheetEpilog;
	public static final TextSetting2 ANSWERSHEET_FILENAME = answersheetFilename;
	public static final TextSetting2 SHEET_FILENAME = questsheetFilename;
	public static final TextSetting2 ANSWERSHEET_FILE_PATTERN = answersheetFilepattern;
	/**
	 * EXTERNAL_ID and PRODUCT are further names for examFredId and gentoolName, so writing through
	 * either name changes the same setting.
	 */
	public static final TextSetting2 EXTERNAL_ID = examFredId;
	public static final TextSetting2 PRODUCT = gentoolName;
	public static final TextSetting2 saveHistoGradingKeys = saveHistoGk;
	public static final TextSetting2 saveHistoExamParts = saveHistoEp;

	/**
	 * Holds every setting declared above exactly once, in the order getParams hands them out. The
	 * aliases are not added again because they are the same objects.
	 */
	private static final Setting2[] allParams = { answersheetFilename,
			answersheetFilepattern,
			answersheetFilepatternFixed, answersheetFilepatternIntegrated, answersheetFilepatternMatrix, answersheetFilepatternSplit, answersheetFilepatternForms,
			examEncodeRadiosColor, printConceptPageCount, printConceptPageText, questsheetFilename,
		printQuestionPoints, printQuestionNumbers, printQuestionsheetBeforeAnswersheet,
		examPrintOnePdf, examPrintTwoPdf, examPrintOnePerVariant,
		userCanChangeExam, examGradingChangeable, examResultsAvailable,
		keyAnswerSheetProlog, keyAnswerSheetEpilog, keyAnnotationField,
		renTifToId, needCorrStrategy, corrFillMode, corrVerifyMode,
		chklstMode, ausTitle,
		gentoolName, examFredId,
		klausMcSglMa, klausSaveKlausur, klausSaveKlausurDir,
		klausSaveAdditionalKlausur, klausSaveAdditionalKlausurDir,
		klausSaveQuestionnairePreview,
		exportKlausRaw, exportKlausRawZip, exportKlausQuali,
		exportKlausQuest, klausSaveKlausurSamplesolution,
		saveHisto, saveHistoGk, saveHistoEp,
		savePersonalResult, savePersonalResultIndiv, saveCsvliste,
		printFridaCover};

	/**
	 * Twenty-two of the settings, each of which is also in allParams. Among those left out are the
	 * plain answersheetFilepattern, renTifToId, the three permission flags and every unlabeled
	 * text setting.
	 */
	public static final Setting2[] visibleParams = { answersheetFilename,
		answersheetFilepatternFixed, answersheetFilepatternIntegrated, answersheetFilepatternMatrix, answersheetFilepatternSplit, questsheetFilename,
		printConceptPageCount, printConceptPageText,
		printQuestionPoints, printQuestionNumbers,
		printQuestionsheetBeforeAnswersheet, examPrintOnePdf,
		examPrintTwoPdf, 
		examPrintOnePerVariant,
		keyAnswerSheetProlog, keyAnswerSheetEpilog, needCorrStrategy, corrFillMode, corrVerifyMode,
		chklstMode, ausTitle,
		answersheetFilepatternForms
	};

	/**
	 * Assigned once during class initialization. getInstance is synchronized and returns this same
	 * object on every call.
	 */
	private static RecoParams INSTANCE = new RecoParams();

	public static synchronized RecoParams getInstance() {
		return INSTANCE;
	}

	/**
	 * Package-private, so code in SourceFile can create further instances besides INSTANCE.
	 */
	RecoParams() {
	}

	@Override
	public Setting2[] getParams() {
		return allParams;
	}

	@Override
	public String getDescription() {
		// Unlike the other groups here, this one looks up both titles through Messages.
		return Messages.getString("klausreco.ti.params.long", new Object[0]); //$NON-NLS-1$
	}

	@Override
	public String shortTitle() {
		return Messages.getString("klausreco.ti.params", new Object[0]); //$NON-NLS-1$
	}
	
	public static RecoStateDecider createDecider() {
		// Read first, because both kinds of decider take the correction handling.
		RecoCorrectionHandling fill = corrFillMode.getEnum(Application.getDatabase());
		AvailableDeciders recoGetDecider = null;
		try {
			// valueOf throws IllegalArgumentException for a stored name that matches no
			// AvailableDeciders constant. That exception is swallowed and leaves the choice null,
			// which selects the calibration path. Example: a stored "ADAPTIVE" yields the adaptive
			// decider, while an unrecognized text yields the calibration path.
			recoGetDecider = AvailableDeciders.valueOf(ScanResolution.recoStateDecider.readValue(Application.getDatabase()));
		} catch (IllegalArgumentException iae) {
			// no or invalid parameter, ignore
		}
		// Only null and ADAPTIVE are handled. Any other AvailableDeciders constant reaches the
		// final return null, so callers get no decider for it.
		if (recoGetDecider == null) {
			int calval = ScanResolution.calibrationSelection.getInt(Application.getDatabase());
			return createCalibrationDecider(fill, calval);
		} else if (recoGetDecider == AvailableDeciders.ADAPTIVE) {
			return createAdaptiveDecider(Application.getDatabase(), fill);
		}
		return null;
	}

	private static RecoStateDecider createCalibrationDecider(
			RecoCorrectionHandling fill, int calval) {
		// The selection number picks calibration data from the calibration scan directory. When
		// nothing matches, the adaptive decider is returned instead, so this method does not
		// return null.
		RecoCalibrationData caldat = ScanResolution.findCalibrationData(calval, Application.getScanDirectories().getDir(ProcessingStage.CALIBRATION));
		if (caldat == null) {
			return createAdaptiveDecider(Application.getDatabase(), fill);
		}
		return new CalibrationRecoStateDecider(caldat, fill);
	}

	private static RecoStateDecider createAdaptiveDecider(final Evaluation evaluation, final RecoCorrectionHandling fill) {
		// Checklist handling is on only when the stored text equals "ja" under
		// Messages.equalsCollated; any other value leaves it off.
		boolean chklst = Messages.equalsCollated(chklstMode.readValue(evaluation), "ja"); //$NON-NLS-1$
		return new AdaptiveRecoStateDecider(chklst, fill);
	}
	
	public static KlausStandardNC createStandardNC() {
		final Evaluation db = Application.getDatabase();
		// The strategy and verify mode are both read from the same database, and the verify mode
		// goes to whichever checker is chosen.
		final CorrectionNeedsStrategy ncStrategy = needCorrStrategy.getEnum(db);
		final CorrectionVerifying verifyMode = corrVerifyMode.getEnum(db);
		KlausStandardNC klausStdNC;
		// Each strategy maps to its own checker class. NEEDS_CORR_VAL_STD falls through to the
		// base KlausStandardNC, and so would a null strategy, since every comparison fails.
		// Example: NEEDS_CORR_NONE gives a CheckNone built with the configured verify mode.
		if (ncStrategy == CorrectionNeedsStrategy.NEEDS_CORR_ALL_UNMARKED) {
			klausStdNC = new AlsoWhenNonMarked(verifyMode);
		} else if (ncStrategy == CorrectionNeedsStrategy.NEEDS_CORR_DIFFERING_MARK_NUMS) {
			klausStdNC = new CheckForCorrectNum(verifyMode);
		} else if (ncStrategy == CorrectionNeedsStrategy.NEEDS_CORR_DIFFERING_MARKS) {
			klausStdNC = new CheckMarksMatchExpected(verifyMode);
		} else if (ncStrategy == CorrectionNeedsStrategy.NEEDS_CORR_ONLY_UNMARKED) {
			klausStdNC = new CheckOnlyNonMarked(verifyMode);
		} else if (ncStrategy == CorrectionNeedsStrategy.NEEDS_CORR_NONE) {
			klausStdNC = new CheckNone(verifyMode);
		} else {
			klausStdNC = new KlausStandardNC(verifyMode);
		}
		return klausStdNC;
	}
	
	public static boolean isRecoQuestion(RecoQuestionData qd, QuestionResolver questionResolver) {
		// Numeric recognition, numeric matrix and MATRIKEL fields return false without loading
		// anything. Every other type loads its question through the resolver by id.
		if (qd.getType() == QuestionType.NUM_RECO_QUESTION
				|| qd.getType() == QuestionType.NUM_MATRIX_QUESTION
				|| qd.getType() == QuestionType.MATRIKEL) {
			return false;
		}
		Frage frage = Frage.loadFromDB2(questionResolver.resolve(qd.getId()));
		// The result is whether that question allows multiple selections, so single-select
		// questions also return false.
		return frage.hasMultiSelect();
	}
}
