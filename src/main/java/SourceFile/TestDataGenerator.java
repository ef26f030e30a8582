package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.math.BigInteger;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Testdaten-Generator.
 * <p>
 * Diese Klasse bietet u.a. die Methoden
 * <ul>
 * <li>{@link #populate(TestDataConfig, boolean, boolean, ProgressReporter2)} - Datenbank mit Testdaten befüllen</li>
 * <li>
 * {@link #createEvaluations(Unit, int, int, boolean, ProgressReporter2)}/{@link #fillEvaluation(Evaluation, int, int, boolean,
 * boolean, ProgressReporter2)}/{@link #fillEvaluationWithMode(Evaluation, int, int, ParticipationStatus, boolean, ProgressReporter2)} -
 * Methoden, die Evaluationen erzeugen bzw. füllen; dabei werden Kataloge mit Fragen, Veranstaltungen und Bewertungen erzeugt.</li>
 * </ul>
 */
public class TestDataGenerator {
	private static final Logger LOG = Logger.getLogger(TestDataGenerator.class.getName());
	private static String logBuffer = "";

	/**
	 * Erzeuge eine Reihe von Evaluationen mit der entsprechenden Datenbasis; dies sind Zeiträume, Teilbereiche, Zugänge, Antworten,
	 * Kataloge, Fragen, Veranstaltungen, Bewertungen, Hinweise, Informationen und Hilfetexte.
	 * 
	 * @param typeConfig
	 *            die Konfiguration der zu erzeugenden Mengen
	 * @param createAccounts
	 *            <code>true</code> - pro Teilbereich wird zusätzlich ein eigener Zugang erzeugt.
	 * @param createDepartments
	 *            <code>true</code> - Teilbereiche erzeugen, die Evaluationen werden dann auf den Teilbereichen angelegt. <br>
	 *            <code>false</code> - Keine weiteren Teilbereiche erzeugen, die Evaluationen werden dann auf der Haupteinheit angelegt.
	 * @param progress
	 *            Objekt, das der Fortschrittsanzeige dient, darf <code>null</code> sein.
	 */
	public static void populate(TestDataConfig typeConfig, boolean createAccounts, boolean createDepartments, ProgressReporter2 progress) {

		Vector<GlobalEvaluation> periods = createPeriods(typeConfig.getPeriodCount());

		Vector<Area2> units;
		if (createDepartments) {
			units = createUnits(typeConfig.getUnitCount(), progress, 0.0, 5.0);
		} else {
			reportProgress(progress, 1.0, 1.0, 0.0, 5.0, "Erzeuge Teilbereich");
			units = new Vector<>();
			units.add(Area2.getRoot());
		}

		Vector<String> answers = createAnswers(typeConfig.getAnswerCount(), progress, 6, 10);
		Vector<AnswerRange2> unbalancedTemplates = createQuestionTemplates(typeConfig.getTemplateCount());

		Vector<FragenkatalogQuestionCatalog> sharedQuestionGroups = new Vector<>();
		createOrganisation(units, createAccounts);
		// Shared and per-unit catalogs are built only when there is more than one unit; otherwise
		// evaluations get only their own catalogs.
		if (units.size() > 1) {
			// Kataloge erzeugen 16-20%
			sharedQuestionGroups = createSharedQuestionGroups(unbalancedTemplates, answers, typeConfig.getUnbalancedGroupCount(),
				progress, 16.0, 20.0);

			double lastApprox = 21.0;
			// The 9 percent span is split evenly among the units; 3 units get 21–24, 24–27 and
			// 27–30.
			double approxPerUnit = 9.0 / units.size();
			for (Area2 unit : units) {
				// Kataloge je Teilbereich erzeugen 21-30%
				Collection<FragenkatalogQuestionCatalog> unitSpecificQuestionGroups = createQuestionGroups(unit, unbalancedTemplates, answers, typeConfig
					.getUnbalancedGroupCount(), progress, lastApprox, lastApprox + approxPerUnit);
				sharedQuestionGroups.addAll(unitSpecificQuestionGroups);
				lastApprox += approxPerUnit;
			}
		}

		// von 31% bis 40% werden die Evaluationen erzeugt
		double lastApprox = 31.0;
		// The same even split over 31–40 applies to creating the evaluations.
		double approxPerUnit = 9.0 / units.size();
		for (Area2 unit : units) {
			createEvaluationsInPeriod(periods, answers, unbalancedTemplates,
				sharedQuestionGroups, unit, typeConfig.getEvaluationCount(), typeConfig.getEvaluationKinds(), false, false, progress,
				lastApprox, lastApprox + approxPerUnit);
			lastApprox += approxPerUnit;
		}

		addInfos(units);

		addHelps(units);

		addNotes(units);
		flushLog("Datenbank erfolgreich gef\u00fcllt");
	}

	/**
	 * Erzeuge Evaluationen auf dem übergebenen Teilbereich.
	 * 
	 * @param unit
	 *            der Teilbereich, auf dem die Evaluationen erzeugt werden
	 * @param addManyComments
	 *            wird an die Bewertung der Veranstaltungen weitergegeben
	 * @param progress
	 *            Objekt, das der Fortschrittsanzeige dient, darf <code>null</code> sein.
	 */
	public static Vector<Evaluation> createEvaluations(Area2 unit, int evaluationCount, int evaluationKinds,
		boolean addManyComments, ProgressReporter2 progress) {
		// Antworten erzeugen 0-5%
		Vector<String> answers = createAnswers(20, progress, 0, 5);

		// Fragen-Templates erzeugen
		Vector<AnswerRange2> unbalancedTemplates = createQuestionTemplates(2);

		return createEvaluationsInPeriod(new Vector<>(), answers, unbalancedTemplates, new Vector<>(),
			unit, evaluationCount, evaluationKinds, false, addManyComments, progress, 11.0, 100.0);
	}

	/**
	 * Erzeuge Evaluationen auf dem übergebenen Teilbereich und fülle sie mit Katalogen, Kategorien, Veranstaltungen, Bewertungen
	 * und Tokens.
	 * 
	 * @param periods
	 *            die Zeiträume für die Evaluationen, darf leer sein, dann wird kein Zeitraum zugeordnet
	 * @param answers
	 *            die Antworten
	 * @param unbalancedTemplates
	 *            die Templates für Skalenfragen
	 * @param sharedQuestionGroups
	 *            Kataloge, von denen einige den Evaluationen zugeordnet werden
	 * @param unit
	 *            der Teilbereich, auf dem die Evaluationen erzeugt werden
	 * @param paperOnly
	 *            <code>true</code> - nur Papierbewertungen
	 * @param addManyComments
	 *            wird an die Bewertung der Veranstaltungen weitergegeben
	 * @param progress
	 *            Objekt, das der Fortschrittsanzeige dient, darf <code>null</code> sein.
	 * @param approxStart
	 *            prozentuale Position, ab der hier die Erzeugungen vorgenommen werden
	 * @param approxEnd
	 *            prozentuale Position, bis zu der hier die Erzeugungen vorgenommen werden
	 */
	private static Vector<Evaluation> createEvaluationsInPeriod(Vector<GlobalEvaluation> periods, Vector<String> answers,
		Vector<AnswerRange2> unbalancedTemplates, Vector<FragenkatalogQuestionCatalog> sharedQuestionGroups, Area2 unit, int evaluationCount,
		int evaluationKinds, boolean paperOnly, boolean addManyComments, ProgressReporter2 progress, double approxStart,
		double approxEnd) {
		double delta = (approxEnd - approxStart) / 100.0;
		// zwischen 1 und 5 Sekretariate
		List<Secretariat> secretariats = createSecretariats(unit, Random2.between(1, 5));

		List<Person> persons = createPersons(unit, secretariats, TestDataConfig.personsFor(evaluationCount));

		// Die Evaluationen erzeugen
		Vector<Evaluation> v = createEvaluationList(periods, unit, TestDataConfig.evaluationsFor(evaluationKinds),
			progress, approxStart, approxStart + delta);

		double total = v.size();
		int cnt = 0;
		for (Enumeration<Evaluation> en = v.elements(); en.hasMoreElements();) {
			Evaluation ev = en.nextElement();

			reportProgress(progress, cnt++, total, approxStart, approxEnd, "F\u00fclle Evaluation");

			flushLog("Erzeuge Evaluation:" + ev.getDisplayName());

			// Kataloge mit Fragengruppen und Fragen erzeugen
			List<FragenkatalogQuestionCatalog> catalogs = createCatalogsInternal(ev, TestDataConfig.getCatalogCount(), TestDataConfig.getGroupCount(),
				TestDataConfig.getQuestionCount(), unbalancedTemplates, answers, null, 1.0, 1.0);

			catalogs.addAll(assignCatalogs(sharedQuestionGroups, ev, Random2.between(0, 2)));

			// Veranstaltungskategorien erzeugen
			addStudyCategories(ev);
			addCategories(ev, TestDataConfig.getCategoryCount());

			// Kataloge auch den Kategorien zuordnen
			assignGroups(ev, catalogs);

			// Veranstaltungen erzeugen
			List<Course> courses = createCourses(ev, persons, TestDataConfig.getCourseCount(), null, 1.0, 1.0, 5, 30);

			// Evaluations still in preparation get courses and tokens but no ratings.
			if (ev.getState() != EvaluationState.PREPARE) {
				int rate = TestDataConfig.ratingsFor(ev.getState(), evaluationCount);
				for (Course course : courses) {
					// Ratings per course vary ±30% around the rate, about one in ten is multiplied
					// by four, and all are capped at 40. With rate 10 the range is 7..13, and a
					// quadrupled 13 becomes 40.
					int variance = Random2.between((int)(rate * 0.7), (int)(rate * 1.3));
					if (Random2.chance(10)) {
						variance *= 4;  // etwa eine von 10 Veranstaltungen wird besonders häufig bewertet
					}
					if (variance > 40) {
						variance = 40;  // max. 40
					}
					rateCourseByFlag(course, variance, paperOnly, 0, 0, addManyComments, null);
				}
			}

			// Tokens für die Evaluation erzeugen, abhängig vom Status
			int tokenCnt = TestDataConfig.tokensFor(ev.getState(), evaluationCount);
			createTokens(ev, tokenCnt, null, 1.0, 1.0);
		}
		return v;
	}

	/**
	 * Auffüllen der übergebenen Evaluation. Es werden Antworten, Kataloge mit Fragen, Kategorien, Personen, Veranstaltungen und
	 * Bewertungen erzeugt.
	 * 
	 * @param ev
	 *            die Evaluation, auf der diese Daten erzeugt werden
	 * @param courseCount
	 *            Grundlage für die Anzahl der Personen und Bewertungen
	 * @param paperOnly
	 *            <code>true</code> - nur Papierbewertungen
	 * @param addManyComments
	 *            wird an die Bewertung der Veranstaltungen weitergegeben
	 * @param progress
	 *            Objekt, das der Fortschrittsanzeige dient, darf <code>null</code> sein.
	 */
	public static void fillEvaluation(Evaluation ev, int evaluationKinds, int courseCount, boolean paperOnly, boolean addManyComments,
		ProgressReporter2 progress) {
		fillEvaluationWithMode(ev, evaluationKinds, courseCount,
			paperOnly ? ParticipationStatus.ONLY_PAPER : ParticipationStatus.PAPER_AND_ONLINE, addManyComments, progress);
	}

	public static void fillEvaluationWithMode(Evaluation ev, int evaluationKinds, int courseCount, ParticipationStatus mode,
		boolean addManyComments, ProgressReporter2 progress) {
		// Antworten erzeugen 0-5%
		Vector<String> answers = createAnswers(20, progress, 0, 5);

		// Fragen-Templates erzeugen
		Vector<AnswerRange2> unbalancedTemplates = createQuestionTemplates(2);

		// Kataloge mit Fragengruppen und Fragen erzeugen
		List<FragenkatalogQuestionCatalog> catalogs = createCatalogsInternal(ev, TestDataConfig.getCatalogCount(), TestDataConfig.getGroupCount(),
			TestDataConfig.getQuestionCount(), unbalancedTemplates, answers, null, 1.0, 1.0);

		// Veranstaltungskategorien erzeugen
		addStudyCategories(ev);
		addCategories(ev, TestDataConfig.getCategoryCount());

		// Kataloge auch den Kategorien zuordnen
		assignGroups(ev, catalogs);

		// A single NONE secretariat means every generated person is linked to it.
		List<Secretariat> secretariats = List.of(Secretariat.NONE);

		// Veranstaltungen erzeugen
		List<Course> courses = createCourses(ev, createPersons(ev.getUnit(), secretariats, TestDataConfig.personsFor(courseCount)),
			evaluationKinds, null, 1.0, 1.0, 5, 30);

		// try to force evaluation starting:
		ev.setState(EvaluationState.RUN);
		{
			int rate = TestDataConfig.ratingsFor(ev.getState(), courseCount);
			for (Course course : courses) {
				int variance = Random2.between((int)(rate * 0.7), (int)(rate * 1.3));
				if (Random2.chance(10)) {
					variance *= 4;  // etwa eine von 10 Veranstaltungen wird besonders häufig bewertet
				}
				if (variance > 40) {
					variance = 40;  // max. 40
				}
				rateCourseByMode(course, variance, mode, 0, 0, addManyComments, null);
			}
		}
	}

	/**
	 * Erzeugt Kataloge auf den beiden Template-Evaluationen des Teilbereichs.
	 * 
	 * @param unit der Teilbereich
	 * @param unbalancedTemplates die Templates für Skalenfragen
	 * @param answers die Antworten
	 * @param unbalancedQuestionGroups Anzahl der Kataloge auf der zweiten Template-Evaluation
	 * @param progress Objekt, das der Fortschrittsanzeige dient, darf <code>null</code> sein.
	 * @param approxStart Startposition im Fortschrittsbalken
	 * @param approxEnd Endposition im Fortschrittsbalken
	 * @return die erzeugten Kataloge
	 */
	private static Vector<FragenkatalogQuestionCatalog> createQuestionGroups(Area2 unit, Vector<AnswerRange2> unbalancedTemplates,
		Vector<String> answers, int unbalancedQuestionGroups, ProgressReporter2 progress, double approxStart, double approxEnd) {
		Vector<FragenkatalogQuestionCatalog> result = new Vector<>();
		result.addAll(createCatalogsInternal(unit.getFirstTemplateEvaluation(),
			Random2.between(0, 1), TestDataConfig.getGroupCount(), TestDataConfig.getQuestionCount(),
			unbalancedTemplates, answers, progress, approxStart, (approxEnd - approxStart) / 2.0));
		result.addAll(createCatalogsInternal(unit.getSecondTemplateEvaluation(), unbalancedQuestionGroups,
			Random2.between(0, 1), TestDataConfig.getQuestionCount(),
			unbalancedTemplates, answers, progress, (approxEnd - approxStart) / 2.0, approxEnd));
		return result;
	}

	/**
	 * Erzeugt Kataloge auf den beiden Template-Evaluationen der Wurzeleinheit.
	 * 
	 * @param unbalancedTemplates die Templates für Skalenfragen
	 * @param answers die Antworten
	 * @param unbalancedQuestionGroups Anzahl der Kataloge auf der zweiten Template-Evaluation
	 * @param progress Objekt, das der Fortschrittsanzeige dient, darf <code>null</code> sein.
	 * @param approxStart Startposition im Fortschrittsbalken
	 * @param approxEnd Endposition im Fortschrittsbalken
	 * @return die erzeugten Kataloge
	 */
	private static Vector<FragenkatalogQuestionCatalog> createSharedQuestionGroups(Vector<AnswerRange2> unbalancedTemplates, Vector<String> answers,
		int unbalancedQuestionGroups, ProgressReporter2 progress, double approxStart, double approxEnd) {
		Vector<FragenkatalogQuestionCatalog> result = new Vector<>();
		result.addAll(createCatalogsInternal(Area2.getRoot().getFirstTemplateEvaluation(), Random2.between(1, 3),
			TestDataConfig.getGroupCount(), TestDataConfig.getQuestionCount(), unbalancedTemplates, answers, progress, approxStart,
			(approxEnd - approxStart) / 2.0));
		result.addAll(createCatalogsInternal(Area2.getRoot().getSecondTemplateEvaluation(), unbalancedQuestionGroups,
			TestDataConfig.getGroupCount(), TestDataConfig.getQuestionCount(), unbalancedTemplates,
			answers, progress, (approxEnd - approxStart) / 2.0, approxEnd));
		return result;
	}

	private static Collection<FragenkatalogQuestionCatalog> assignCatalogs(Vector<FragenkatalogQuestionCatalog> shared, Evaluation ev, int groupsPerEvaluation) {
		Vector<FragenkatalogQuestionCatalog> localShared = new Vector<>();
		if (shared.isEmpty()) {
			return localShared;
		}
		for (int i = 0; i < groupsPerEvaluation && i < shared.size(); i++) {
			FragenkatalogQuestionCatalog catalog;
			do {
				catalog = pickRandom(shared);
			} while (localShared.contains(catalog));
			localShared.add(catalog);
			ev.addCatalog(catalog);
		}
		return localShared;
	}


	/**
	 * Weise die Kataloge reihum den Kategorien der Evaluation zu.
	 * 
	 * @param ev
	 *            die Evaluation, deren Kategorien die Kataloge erhalten
	 * @param catalogs
	 *            die zu verteilenden Kataloge
	 */
	private static void assignGroups(Evaluation ev, List<FragenkatalogQuestionCatalog> catalogs) {
		int i = 0;
		for (CourseType category : CourseType.listForEval(ev)) {
			ArrayList<FragenkatalogQuestionCatalog> list = new ArrayList<>();
			for (int j = 0; j < Random2.between(1, 3); j++) {
				// Catalogs are handed out round-robin, 1 to 3 per category; an empty catalog list
				// makes the modulo throw an ArithmeticException.
				list.add(catalogs.get(i++ % catalogs.size()));
			}
			category.setElements(list);
			category.save();
		}
	}

	private static void addNotes(Vector<Area2> units) {
		for (Area2 unit : units) {
			Vector<WebBox> notes = new Vector<>();
			for (int i = 0; i < 10; i++) {
				WebBox note = createNote("Information", SampleDataGenerator.randomLoremParagraph());
				notes.add(note);
			}
			if (Random2.chance(80)) {
				WebBox.addToPage("Hinweise", unit, pickRandom(notes), true);
			}
		}

		Vector<WebBox> notes = new Vector<>();
		for (int i = 0; i < 4; i++) {
			WebBox note = createNote("Uni-Hinweis", SampleDataGenerator.randomLoremParagraph());
			notes.add(note);
		}
		Area2 rootUnit = Area2.getRoot();
		for (int i = 0; i < 4; i++) {
			if (Random2.chance(60)) {
				WebBox.addToPage("Hinweise", rootUnit, pickRandom(notes), true);
			}
		}
	}

	private static WebBox createNote(String heading, String text) {
		WebBox note = WebBox.createFromData(new WebBoxData());
		WebBoxTranslation t = new WebBoxTranslation(heading, text);
		note.setTranslation(Language.getLanguage("de"), t);
		note.save();
		return note;
	}

	private static void addInfos(Vector<Area2> units) {
		for (Area2 unit : units) {
			for (int i = 0; i < InfoKeys.UNIT_INFO_KEYS.length; i++) {
				if (Random2.chance(60)) {  // nicht zu allen Infos auch was schreiben
					WebBox note = createNote("Information", SampleDataGenerator.randomLoremParagraph());
					WebBox.addToPage(InfoKeys.UNIT_INFO_KEYS[i], unit, note, true);
				}
			}
		}
		Area2 rootUnit = Area2.getRoot();
		for (int i = 0; i < InfoKeys.ROOT_INFO_KEYS.length; i++) {
			if (Random2.chance(20)) {  // nicht zu allen Infos auch was schreiben
				WebBox note = createNote("Information der Bildungseinrichtung", SampleDataGenerator.randomLoremParagraph());
				WebBox.addToPage(InfoKeys.ROOT_INFO_KEYS[i], rootUnit, note, true);
			}
		}
	}

	private static void addHelps(Vector<Area2> units) {
		String[] keys = HelpPages.getHelpKeys();
		for (Area2 unit : units) {
			for (int i = 0; i < keys.length; i++) {
				if (Random2.chance(70)) {  // nicht zu allen Hilfen auch was schreiben
					WebBox note = createNote("Hilfe", SampleDataGenerator.randomLoremText());
					WebBox.addToPage(keys[i], unit, note, true);
				}
			}
		}
		Area2 rootUnit = Area2.getRoot();
		for (int i = 0; i < keys.length; i++) {
			if (Random2.chance(30)) {  // nicht zu allen Hilfen auch was schreiben
				WebBox note = createNote("Systemweite Hilfe", SampleDataGenerator.randomLoremText());
				WebBox.addToPage(keys[i], rootUnit, note, true);
			}
		}
	}

	/**
	 * Bewerte den gegebenen Kurs je nach Modus.
	 * 
	 * @param course            der Kurs, für den die Bewertungen einzugeben sind
	 * @param ratingCount       die Anzahl der zu vergebenden Bewertungen
	 * @param mode              der Bewertungsmodus
	 * @param addManyComments   wird an die Erzeugung der Antworten weitergegeben
	 * @param progress          Objekt, das der Fortschrittsanzeige dient, darf <code>null</code> sein.
	 * @return s. {@link #rateCourseCore}
	 */
	public static int rateCourseDefault(@NotNull Course course, int ratingCount, ParticipationStatus mode, boolean addManyComments,
			@Nullable ProgressReporter2 progress) {
		return rateCourseInRange(course, ratingCount, mode, 0, 0, addManyComments, progress, 0.0, 100.0);
	}

	/**
	 * Diese Methode bewertet einen Kurs zufällig.
	 * 
	 * @param course der Kurs, für den die Antworten zu geben sind
	 * @param ratingCount die Anzahl der zu vergebenden Bewertungen
	 * @param paperOnly <code>true</code> - nur Papierbewertungen
	 * @param progress Objekt, das der Fortschrittsanzeige dient, darf <code>null</code> sein.
	 */
	public static void rateCourseByFlag(@NotNull Course course, int ratingCount, boolean paperOnly, int pendingPercent,
			int shownOnlyPercent, boolean addManyComments, @Nullable ProgressReporter2 progress) {
		rateCourseByMode(course, ratingCount, paperOnly ? ParticipationStatus.ONLY_PAPER : ParticipationStatus.PAPER_AND_ONLINE,
			pendingPercent, shownOnlyPercent, addManyComments, progress);
	}

	/**
	 * Diese Methode bewertet einen Kurs zufällig.
	 * 
	 * @param course            der Kurs, für den die Antworten zu geben sind
	 * @param ratingCount       die Anzahl der zu vergebenden Bewertungen
	 * @param mode              der Bewertungsmodus
	 * @param progress          Objekt, das der Fortschrittsanzeige dient, darf <code>null</code> sein.
	 */
	public static void rateCourseByMode(@NotNull Course course, int ratingCount, ParticipationStatus mode, int pendingPercent,
			int shownOnlyPercent, boolean addManyComments, @Nullable ProgressReporter2 progress) {
		rateCourseInRange(course, ratingCount, mode, pendingPercent, shownOnlyPercent, addManyComments, progress, 0.0, 100.0);
	}

	/**
	 * Bewerte den gegebenen Kurs.
	 * 
	 * @param course der Kurs, für den die Antworten zu geben sind
	 * @param ratingCount die Anzahl der zu vergebenden Bewertungen
	 * @param paperOnly <code>true</code> - nur Papierbewertungen
	 * @param progress Objekt, das der Fortschrittsanzeige dient, darf <code>null</code> sein.
	 * @param approxStart
	 * Startposition im Fortschrittsbalken.
	 * @param approxEnd
	 * Endposition im Fortschrittsbalken
	 * @return s. {@link #rateCourseCore}
	 */
	public static int rateCourseByFlagInRange(@NotNull Course course, int ratingCount, boolean paperOnly, int pendingPercent,
		int shownOnlyPercent, boolean addManyComments, @Nullable ProgressReporter2 progress, double approxStart, double approxEnd) {
		return rateCourseInRange(course, ratingCount, paperOnly ? ParticipationStatus.ONLY_PAPER : ParticipationStatus.PAPER_AND_ONLINE,
			pendingPercent, shownOnlyPercent, addManyComments, progress, approxStart, approxEnd);
	}

	/**
	 * Bewerte den gegebenen Kurs.
	 * 
	 * @param course
	 * der Kurs, für den die Antworten zu geben sind
	 * @param ratingCount die Anzahl der zu vergebenden Bewertungen
	 * @param mode der Bewertungsmodus
	 * @param progress Objekt, das der Fortschrittsanzeige dient, darf <code>null</code> sein.
	 * @param approxStart
	 * Startposition im Fortschrittsbalken.
	 * @param approxEnd
	 * Endposition im Fortschrittsbalken
	 * @return s. {@link #rateCourseCore}
	 */
	public static int rateCourseInRange(@NotNull Course course, int ratingCount, ParticipationStatus mode, int pendingPercent,
		int shownOnlyPercent, boolean addManyComments, @Nullable ProgressReporter2 progress, double approxStart, double approxEnd) {
		return rateCourseWithList(course, ratingCount, null, mode, pendingPercent, shownOnlyPercent, addManyComments, progress,
			approxStart, approxEnd);
	}

	/**
	 * Bewertet einen Kurs für eine Liste von Teilnehmern.
	 * 
	 * @param course
	 * der Kurs, für den die Antworten zu geben sind
	 * @param participants die Teilnehmer; ist die Liste nicht <code>null</code>, bestimmt ihre Größe die Anzahl der Bewertungen
	 * @param paperOnly <code>true</code> - nur Papierbewertungen
	 * @param pendingPercent bei 100 werden (sofern nicht nur Papier) ausschließlich ausstehende Bewertungen erzeugt
	 * @param progress Objekt, das der Fortschrittsanzeige dient, darf <code>null</code> sein.
	 * @param approxStart
	 * Startposition im Fortschrittsbalken.
	 * @param approxEnd
	 * Endposition im Fortschrittsbalken
	 * @return s. {@link #rateCourseCore}
	 */
	public static int rateCourseWithResults(@NotNull Course course, List<Participant> participants, boolean paperOnly,
		int pendingPercent, int shownOnlyPercent, boolean addManyComments, @Nullable ProgressReporter2 progress, double approxStart,
		double approxEnd) {
		return rateCourseWithResultsMode(course, participants, paperOnly ? ParticipationStatus.ONLY_PAPER

			: pendingPercent == 100 ? ParticipationStatus.ONLY_PENDING : ParticipationStatus.PAPER_AND_ONLINE, pendingPercent,
			shownOnlyPercent, addManyComments, progress, approxStart, approxEnd);
	}

	/**
	 * Bewertet einen Kurs für eine Liste von Teilnehmern.
	 * 
	 * @param course
	 * der Kurs, für den die Antworten zu geben sind
	 * @param participants die Teilnehmer; ist die Liste nicht <code>null</code>, bestimmt ihre Größe die Anzahl der Bewertungen
	 * @param mode der Bewertungsmodus
	 * @param progress Objekt, das der Fortschrittsanzeige dient, darf <code>null</code> sein.
	 * @param approxStart
	 * Startposition im Fortschrittsbalken.
	 * @param approxEnd
	 * Endposition im Fortschrittsbalken
	 * @return s. {@link #rateCourseCore}
	 */
	public static int rateCourseWithResultsMode(@NotNull Course course, List<Participant> participants, ParticipationStatus mode,
											int pendingPercent, int shownOnlyPercent, boolean addManyComments,
											@Nullable ProgressReporter2 progress, double approxStart, double approxEnd) {
		return rateCourseWithList(course, -1, participants, mode, pendingPercent, shownOnlyPercent, addManyComments, progress,
				approxStart, approxEnd);
	}

	/**
	 * Bewertet einen Kurs.
	 *
	 * @param course            der Kurs, für den die Antworten zu geben sind
	 * @param ratingCount       die Anzahl der zu vergebenden Bewertungen; wird bei einer Teilnehmerliste durch deren Größe ersetzt
	 * @param participants            die Teilnehmer oder <code>null</code>
	 * @param mode              der Bewertungsmodus
	 * @param progress          Objekt, das der Fortschrittsanzeige dient, darf <code>null</code> sein.
	 * @param approxStart
	 * Startposition im Fortschrittsbalken.
	 * @param approxEnd
	 * Endposition im Fortschrittsbalken
	 * @return s. {@link #rateCourseCore}
	 */
	public static int rateCourseWithList(@NotNull Course course, int ratingCount, List<Participant> participants, ParticipationStatus mode,
										 int pendingPercent, int shownOnlyPercent, boolean addManyComments,
										 @Nullable ProgressReporter2 progress, double approxStart, double approxEnd) {
		return rateCourseWithTeacher(course, ratingCount, participants, mode, pendingPercent, shownOnlyPercent, addManyComments, progress,
				approxStart, approxEnd, null);
	}

	/**
	 * Bewertet einen Kurs.
	 *
	 * @param course            der Kurs, für den die Antworten zu geben sind
	 * @param ratingCount       die Anzahl der zu vergebenden Bewertungen; wird bei einer Teilnehmerliste durch deren Größe ersetzt
	 * @param participants            die Teilnehmer oder <code>null</code>
	 * @param mode              der Bewertungsmodus
	 * @param progress          Objekt, das der Fortschrittsanzeige dient, darf <code>null</code> sein.
	 * @param approxStart
	 * Startposition im Fortschrittsbalken.
	 * @param approxEnd
	 * Endposition im Fortschrittsbalken
	 * @param selectedTeacher   die in Lehrpersonen-Auswahlen zu wählende Person oder <code>null</code> für zufällige Wahl
	 * @return s. {@link #rateCourseCore}
	 */
	public static int rateCourseWithTeacher(@NotNull Course course, int ratingCount, List<Participant> participants, ParticipationStatus mode,
			int pendingPercent, int shownOnlyPercent, boolean addManyComments, @Nullable ProgressReporter2 progress,
			double approxStart, double approxEnd, Person selectedTeacher) {
		return rateCourseCore(course, ratingCount, participants, mode, pendingPercent, shownOnlyPercent, addManyComments, progress,
				approxStart, approxEnd, selectedTeacher, null);
	}

	/**
	 * Kernmethode für alle rateCourse-Varianten.
	 *
	 * @param course            der Kurs, für den die Antworten zu geben sind
	 * @param ratingCount       die Anzahl der zu vergebenden Bewertungen; wird bei einer Teilnehmerliste durch deren Größe ersetzt
	 * @param participants            die Teilnehmer oder <code>null</code>
	 * @param mode              der Bewertungsmodus
	 * @param pendingPercent   Prozentsatz, mit dem bei {@link ParticipationStatus#PAPER_AND_ONLINE} keine Online-Bewertung erzeugt wird
	 * @param shownOnlyPercent    Prozentsatz, mit dem statt einer ausstehenden Bewertung nur der angezeigte Fragebogen vermerkt wird
	 * @param addManyComments   wird an die Erzeugung der Antworten weitergegeben
	 * @param progress          Objekt, das der Fortschrittsanzeige dient, darf <code>null</code> sein.
	 * @param approxStart       Startposition im Fortschrittsbalken.
	 * @param approxEnd         Endposition im Fortschrittsbalken
	 * @param selectedTeacher   die in Lehrpersonen-Auswahlen zu wählende Person oder <code>null</code> für zufällige Wahl
	 * @param prefilledAnswers  vorbelegte Antworten je Bewertung oder <code>null</code>; bildet IDs der Fragen auf Antworten ab.
	 * @return das Ergebnis der zuletzt gespeicherten Bewertung oder <code>-2</code>, wenn keine gespeichert wurde
	 */
	public static int rateCourseCore(@NotNull Course course, int ratingCount, List<Participant> participants, ParticipationStatus mode,
			int pendingPercent, int shownOnlyPercent, boolean addManyComments, @Nullable ProgressReporter2 progress,
			double approxStart, double approxEnd, Person selectedTeacher, List<Map<String, List<String>>> prefilledAnswers) {
		LOG_log("Bewerte Veranstaltung:" + course.getName() + " " + ratingCount + "mal");
		// je Veranstaltung reproduzierbare Raten
		Random r = new Random(course.getId().intValue() * course.getName().hashCode());

		// Both rates fall in 0..59 and are used as percentage chances for the two answer-bias
		// modes.
		int preferStartRate = r.nextInt(60);

		int preferEndRate = r.nextInt(60);

		// preferStart and preferEnd hold for every rating of this course, so all its ratings
		// lean the same way.
		boolean preferStart = Random2.chance(preferStartRate);
		boolean preferEnd = Random2.chance(preferEndRate);

		for (FragenkatalogQuestionCatalog group : course.getAllGroups()) {
			try {
				group.loadQuestions(progress, 0, 20, (int)approxStart, (int)approxEnd);
			} catch (AbortException e) {
				// A canceled load stores no rating.
				return -2;
			}
		}
		QuestionRule crule = new OnlineSurveyRule(course);
		if (participants != null) {
			// A participant list overrides the requested count, so rateCourseWithResultsMode can
			// pass -1.
			ratingCount = participants.size();
		}
		int dbErrorCode = -2;
		// With nothing to rate, -2 is returned before any language or layout work is done.
		if (ratingCount == 0) {
			return dbErrorCode;
		}
		List<Language> languages = course.getLanguages();
		// Each rating moves the progress position by 80/ratingCount, from 20 toward 100; with 40
		// ratings the step is 2 and the last rating reports 98.
		double percentage = 80.0 / ratingCount;
		for (int i = 0; i < ratingCount; i++) {
			if (progress != null) {
				progress.checkCanceled();
			}
			Language language;
			if (!languages.isEmpty()) {
				language = pickRandom(languages);
			} else {
				language = Language.getDefaultLanguage();
			}
			Participant participant = null;
			if (participants != null) {
				participant = participants.get(i);
				// Participants the course does not accept are skipped, and dbErrorCode keeps the
				// result of the last stored rating.
				if (!course.accepts(participant)) {
					continue;
				}
			}
			AccessToken token = null;
			if (participant != null) {
				token = participant.getPseudonym();
			}
			ResponseCountType aktMode = chooseAnswerMode(pendingPercent, shownOnlyPercent, mode);

			Map<String, List<String>> prefilledQuestionAnswers = null;
			// Prefilled answers are matched to ratings by position; ratings past the end of that
			// list are drawn at random.
			if (prefilledAnswers != null && i < prefilledAnswers.size()) {
				prefilledQuestionAnswers = prefilledAnswers.get(i);
			}

			QuestionBundle createdRating = generateAnswers(course, progress, (int)(i * percentage + 20.0), 100, approxStart,
                    approxEnd, preferStart, preferEnd, addManyComments, aktMode, crule, participant, token, selectedTeacher,
                    prefilledQuestionAnswers);
			// Only PAPER and ONLINE produce a rating here; pending and shown-only answers are
			// stored inside generateAnswers.
			if (createdRating != null) {
				int duration = drawScore(aktMode);
				dbErrorCode = VoteRepository.insertVotes(createdRating.questions,
						createdRating.groups, List.of(), participant, token, course, duration,
						language);
				// The formulas are recalculated for the raw id VoteRepository.insertVotes returned for
				// this one rating.
				CodeplanFunctions.recalculateFormulas(List.of(Integer.valueOf(dbErrorCode)), null);
			}
		}
		return dbErrorCode;
	}

	private static ResponseCountType chooseAnswerMode(int pendingPercent, int shownOnlyPercent, ParticipationStatus mode) {
		// ONLY_PAPER always gives paper. PAPER_AND_ONLINE gives paper in about 20% of the cases.
		if (mode == ParticipationStatus.ONLY_PAPER || mode == ParticipationStatus.PAPER_AND_ONLINE && Random2.chance(20)) {
			return ResponseCountType.PAPER;
		}
		// Anything that is not online ends here: ONLY_PENDING always, and PAPER_AND_ONLINE when
		// the pendingPercent chance hits. shownOnlyPercent then decides between "questionnaire
		// shown" and a pending rating.
		if (!(mode == ParticipationStatus.ONLY_ONLINE || mode == ParticipationStatus.PAPER_AND_ONLINE && !Random2.chance(pendingPercent))) {
			return Random2.chance(shownOnlyPercent) ? ResponseCountType.ONLINE_QUEST_SHOWN : ResponseCountType.PENDING;
		}
		return ResponseCountType.ONLINE;
	}

	/**
	 * Generiert zufällige Antworten auf die Fragen des Fragebogens einer Veranstaltung.
	 *
	 * @param course the course to be rated
	 * @param progress the progress monitor of the current operation, may be <code>null</code>
	 * @param preferStart shifts the preferred answers towards the start of the answer list
	 * @param preferEnd shifts the preferred answers towards the end of the answer list
	 * @param addManyComments if <code>true</code>, answers are always drawn uniformly instead of around the preferred position
	 * @param answerMode the type of answering to generate
	 * @param rules the rules to consider for the questions of the layout
	 * @param participant the participation in scope, may be <code>null</code>
	 * @param token the token of the participation; a new one is created where needed if <code>null</code>
	 * @param teacher if not <code>null</code>, then all teacher selection fields are set to this person
	 * @param prefilledAnswers map from question ids to question answers. If <code>null</code>, then answers are drawn randomly
	 *
	 * @return the generated rating, or <code>null</code> for {@link ResponseCountType#ONLINE_QUEST_SHOWN} and {@link ResponseCountType#PENDING}
	 *
	 * @throws IllegalStateException if teacher is not <code>null</code> and the teacher cant be selected in teacher select fields.
	 */
	private static QuestionBundle generateAnswers(Course course, ProgressReporter2 progress, int approxStart, int approxEnd,
			double approxRangeStart, double approxRangeEnd, boolean preferStart, boolean preferEnd,
			boolean addManyComments, ResponseCountType answerMode, QuestionRule rules, @Nullable Participant participant, AccessToken token,
			Person teacher, Map<String, List<String>> prefilledAnswers) {
		reportProgress(progress, approxStart, approxEnd, approxRangeStart, approxRangeEnd, "Erzeuge Bewertungen");
		if (answerMode == ResponseCountType.ONLINE_QUEST_SHOWN) {
			// A shown questionnaire needs a token. A fresh 15-character one is drawn until it does
			// not exist yet.
			if (token == null) {
				String tok = RandomUtil.randomString(15);
				while (AccessToken.existsText(tok)) {
					tok = RandomUtil.randomString(15);
				}
				token = AccessToken.create(tok, AuthDomain.findForCourse(course), TokenType2.STANDARD);
			}
			ExtraSources.ensurePending(course, participant, token, Language.getDefaultLanguage());
		} else {
			// This first layout is used only to count the answerable items; a second instance is
			// built below and filled page by page.
			QuestionnaireModel layout = new QuestionnaireModel(course.getQuestionnaire(), rules, Language.getDefaultLanguage());
			int answerableCount = 0;
			for (AnswerGroup group : layout.getPages()) {
				for (QuestionItem2 item : group.getAnswers()) {
					if (item.getType().isAnswerable()) {
						answerableCount += 1;
					}
				}
			}

			layout = new QuestionnaireModel(course.getQuestionnaire(), rules, Language.getDefaultLanguage());
			Map<String, List<String>> answers = new HashMap<>();
			pages:
			for (ItemList2 page = layout.getCurrentPage(); page != null; page = layout.nextPage()) {
				// Each page's map is submitted on its own, so it is cleared here rather than built
				// up over the whole questionnaire.
				answers.clear();
				for (QuestionItem2 item : page.getItems()) {
					if (answerMode == ResponseCountType.PENDING) {
						// ausstehende Bewertungen brechen an zufälliger Stelle ab
						for (List<String> given : answers.values()) {
							// A pending rating stops after a random non-empty answer. The chance
							// per check shrinks as the questionnaire gets more answerable items,
							// so long forms tend to stop later. The partial page is submitted
							// before leaving.
							if (!given.isEmpty() && Random2.below(2 * answerableCount) == 1) {
								layout.addAnswers(answers);
								break pages;
							}
						}
					}

					switch (item.getType()) {
						case QUESTION:
							// A prefilled answer for this question id wins over every random
							// choice, including the type-specific branches below.
							if (prefilledAnswers != null) {
								List<String> answer = prefilledAnswers.get(item.getId());
								if (answer != null) {
									answers.put(item.getId(), answer);
									continue;
								}
							}

							Frage question = item.getQuestion();
							if (question.getType() == QuestionType3.FREETEXT) {
								answers.put(item.getId(), Collections.singletonList(SampleDataGenerator.randomAnswer()));
							}
							boolean generateAnswerNo = Initializer.isNoAnswerOptionActive();

							// Types without options are left unanswered unless a "no answer" value
							// can be given for them.
							if (!question.getType().isChoiceBased() &&
								!(question.isNoAnswerEnabled() && generateAnswerNo && question.getNoAnswerText(Language.CANONICAL_LANGUAGE) != null)) {
								continue;
							}
							List<String> orderedSequence;
							if (question.isScaled()) {
								// scaled
								int top = question.getScaleInfo().getSteps() * 100;
								orderedSequence = new ArrayList<>();
								for (int i = 100; i <= top; i += 5) {
									orderedSequence.add(Stuff.formatNumber(i / 100.0));
								}
							} else {
								if (question.isRange()) {
									// range questions
									List<String> result = new ArrayList<>();
									// -99 is the value used throughout for "no answer"; where
									// special values are allowed, -98 is the other choice.
									if (question.allowsNoAnswer() && Random2.chance(20)) {
										// no answer for 20% of question
										if (question.allowsSpecialValues()) {
											// randomly one of the two special values
											if (Random2.chance(50)) {
												result.add("-98");
											} else {
												result.add("-99");
											}
										} else {
											result.add("-99");
										}
									} else if (question.getAlternativeText() == null || answerMode == ResponseCountType.PAPER
										|| Random2.chance(60)) {
										result.add(Integer.toString(Random2.between(question.getMin().intValue(),
											question.getMax().intValue())));
									}
									answers.put(item.getId(), result);
									continue;
								} else if (question.isDate()) {
									// date questions
									List<String> result = new ArrayList<>();
									if (question.allowsNoAnswer() && Random2.chance(20)) {
										// no answer for 20% of question
										result.add("-99");
									} else {
										String date = Stuff.formatDate(DateUtils2.randomDate(question.getDateFrom(),
											question.getDateTo()));
										// Without a day in the format, the characters after the
										// sixth are replaced by "01", so the answer is the first
										// day of the month.
										if (!question.getDateFormat(Language.CANONICAL_LANGUAGE).contains("TT")) {
                                            // No day in format
                                            date = date.substring(0, 6) + "01";
                                        }
										result.add(date);
									}
									answers.put(item.getId(), result);
									continue;
								} else if (question.isMatching()) {
									// Match Answers
									List<String> result = new ArrayList<>();
									if (question.allowsNoAnswer() && Random2.chance(20)) {
										// no answer for 20% of question
										result.add("-99");
									} else {
										// Each pair links a source not used before to a
										// destination not used before. The loop removes from both
										// lists, so the question needs at least as many sources as
										// targets. Example: 3 targets and 5 sources might give
										// "2:1", "0:3", "4:2".
										int dropCnt = question.getTargetCount();
										int sourceIndex = dropCnt;
										result = new ArrayList<>(dropCnt);
										List<Integer> destinations = new ArrayList<>(dropCnt);
										for (int i = 1; i <= dropCnt; i++) {
                                            destinations.add(i);
                                        }
										int sourceCnt = question.getSourceCount();
										List<Integer> sources = new ArrayList<>(sourceCnt);
										for (int i = 0; i < sourceCnt; i++) {
                                            sources.add(i);
                                        }
										for (int i = 0; i < dropCnt; i++) {
											StringBuilder link = new StringBuilder();
											// The post-decrement keeps the bound equal to the
											// remaining list size after each removal.
											link.append(sources.remove(Random2.below(sourceCnt--)));
											link.append(':');
											link.append(destinations.remove(Random2.below(sourceIndex--)));
											result.add(link.toString());
										}
									}
									answers.put(item.getId(), result);
									continue;
								} else if (question.isMasked()) {
									// text questions with input mask
									List<String> result = new ArrayList<>();
									if (question.allowsNoAnswer() && Random2.chance(20)) {
										// no answer for 20% of question
										result.add("-99");
									} else {
										if (question.isIban()) {
											StringBuilder iban = new StringBuilder();
											// The answer string starts with "x"; the country code
											// and check digits follow.
											iban.append("xDE");
                                            int blockSize = 4;

											StringBuilder number = new StringBuilder();
											for (int i = 0; i < 18; i++) {
                                                number.append(Random2.below(10));
                                            }
											// This follows the IBAN check-digit rule: the country
											// letters D and E become 13 and 14 and go behind the
											// account digits with "00" for the check digits. The
											// check value is then 98 minus the number mod 97.
											String ibann = number.toString() + "131400";
											BigInteger ibannb = new BigInteger(ibann);
											BigInteger pruef = BigInteger.valueOf(98);
											BigInteger dif = ibannb.mod(BigInteger.valueOf(97));
											pruef = pruef.subtract(dif);
											// Check values below 10 get a leading zero so they
											// always take two characters.
											if (pruef.compareTo(BigInteger.valueOf(10)) < 0) {
                                                iban.append("0");
                                            }
											iban.append(pruef);
											iban.append(" ");
											String accountDigits = number.toString();
											for (int i = 0; i < accountDigits.length(); i++) {
												iban.append(accountDigits.charAt(i));
												// A space follows every fourth account digit, giving
												// the usual grouped display.
												if ((i + 1) % blockSize == 0) {
                                                    iban.append(" ");
                                                }
											}
											result.add(iban.toString());
										} else {
											String mask = question.getInputMask(Language.CANONICAL_LANGUAGE);
											// Mask answers also start with "x", followed by one
											// character or separator per mask position.
											StringBuilder response = new StringBuilder("x");
											for (String part : InputMaskFormatter.split(mask)) {
												if (InputMaskFormatter.isPlaceholderPart(part)) {
													for (int i = 0; i < part.length(); i++) {
														char c = part.charAt(i);
														if (c == '#') {
															// this is a required
															// digit
															response.append(Random2.below(10));
														} else if (c == '§' && Random2.chance(40)) {
															// this is an optional
															// digit
															response.append(Random2.below(10));
														} else if (c == '@') {
															// this is a required
															// character
															response.append(Random2.randomChar());
														} else if (c == '?' && Random2.chance(40)) {
															// this is an optional
															// character
															response.append(Random2.randomChar());
														} else {
															// this is a blank
															response.append(" ");
														}
													}
												} else {
													// this is a separator
													// character
													response.append(InputMaskFormatter.separator(part));
												}
											}
											result.add(response.toString());
										}
									}
									answers.put(item.getId(), result);
									continue;
								} else {
									// questions with answer options
									orderedSequence = question.toCanonicalDisplay(question.sortAnswers(question.getAnswers(Language.CANONICAL_LANGUAGE)));
								}
							}
							LinkedList<String> result = new LinkedList<>(); // the answers to be given
							// required questions are always answered, others in 95% of the cases
							if (question.isRequired() || !Random2.chance(5)) {
								if (question.allowsNoAnswer() && Random2.chance(20)) {
									// no answer for 20% of question
									result.add("-99");
								} else {
									// resultCount1 counts the regular options. resultCount2 adds
									// the exception answers. A multiple-choice question wants
									// 1..resultCount2 answers, and every other type wants exactly
									// one.
									int resultCount1 = orderedSequence.size();
									int resultCount2 = resultCount1;
									if (question.hasExceptions()) {
										resultCount2 += question.getExceptionCount();
									}
									int ansindex = 0;
									if (resultCount2 > 0) {
										if (question.isMultiple()) {
                                            ansindex = Random2.between(1, resultCount2);
                                        } else {
                                            ansindex = 1;
                                        }
									}
									// Each exception answer is taken with a 20% chance until the
									// wanted count is reached.
									if (ansindex > result.size() && question.hasExceptions()) {
										// add some exception answers, each with 20%
										for (String an : question.getExceptionAnswers(Language.CANONICAL_LANGUAGE)) {
											if (Random2.chance(20) && ansindex > result.size()) {
                                                result.add(an);
                                            }
										}
									}
									// The target is capped at the regular options plus the
									// exceptions already taken, so the loop below can always find
									// enough distinct values.
									ansindex = Math.min(ansindex, (resultCount1 + result.size()));
									if (ansindex > result.size() && resultCount1 > 0) {
										// Answers cluster within a third of the list around
										// startAt. With 9 options: selRange 3; startAt is 2 in
										// preferStart, 7 in preferEnd, and 4 otherwise.
										int selRange = (int)(resultCount1 / 3.0);
										if (selRange == 0) {
                                            selRange = 1;
                                        }
										int startAt;
										if (preferStart) {
											// preferred answers near the start
                                            startAt = (int)(resultCount1 / 3.0 / 2.0) + 1;
                                        } else if (preferEnd) {
                                            // preferred answers near the end
                                            startAt = resultCount1 - (int)(resultCount1 / 3.0 / 2.0) - 1;
                                        } else {
                                            startAt = resultCount1 / 2;
                                        }
										// Duplicates are thrown away and drawn again until the
										// wanted number of distinct answers is reached.
										while (ansindex > result.size()) {
											// addManyComments forces uniform draws. Otherwise
											// about 20% of the draws are uniform, and the rest
											// land near startAt.
											if (addManyComments || !Random2.chance(80)) {
												// freely chosen answer
												String el = pickRandom(orderedSequence);
												if (!result.contains(el)) {
													result.add(el);
												}
											} else {
												int d = Random2.between(1, selRange);
												if (Random2.coinFlip()) {
													d *= -1;
												}
												int hit = startAt;
												if (Random2.chance(50)) {
													hit += d;
													// Negative positions are clamped to 0. Positions
													// past the end wrap around through the modulo below.
													if (hit < 0) {
                                                        hit = 0;
                                                    }
												}
												String el = orderedSequence.get(hit % orderedSequence.size());
												if (!result.contains(el)) {
													result.add(el);
												}
											}
										}
									}
									// Process all Exception:
									for (String el : question.getExceptionAnswers(Language.CANONICAL_LANGUAGE)) {
										// A chosen exception answer is replaced by its key plus a
										// "key:text" entry carrying a generated explanation.
										if (result.contains(el)) {
                                            result.remove(el);
                                            String exception = question.getExceptionKey(el);
                                            result.add(exception);
                                            // generate an exception text
                                            result.add(exception + ":" + SampleDataGenerator.randomLoremSentence());
                                        }
									}
								}
							}
							answers.put(item.getId(), result);
							continue;  // cont with next question
						case TUTOR_SELECT:
						case DOZENT_SELECT:
							// Lecturer and tutor selects take exactly one option. The given
							// teacher must be among the options, or an IllegalStateException is
							// thrown.
							LinkedList<String> twhat = new LinkedList<>();
							if (teacher != null) {
								boolean selected = false;
								for (String key : item.getAnswers()) {
									if (key.equals(String.valueOf(teacher.getId()))) {
										twhat.add(key);
										selected = true;
										break;
									}
								}
								if (!selected) {
									throw new IllegalStateException(
											"Lehrperson mit ID=" + teacher.getId() + " not found in answers");
								}
							} else {
								// nur eine Auswahl erlaubt!
								String key = pickRandom(item.getAnswers());
								twhat.add(key);
							}
							answers.put(item.getId(), twhat);
							break;
						case ITERATING_DOZENT_SELECT:
							LinkedList<String> dwhat = new LinkedList<>();
							if (teacher != null) {
								boolean selected = false;
								for (String key : item.getAnswers()) {
									if (key.equals(String.valueOf(teacher.getId()))) {
										dwhat.add(key);
										selected = true;
										break;
									}
								}
								if (!selected) {
									throw new IllegalStateException(
											"Lehrperson mit ID=" + teacher.getId() + " not found in answers");
								}
							} else {
								List<String> possibilities = item.getAnswers();
								dwhat.add(pickRandom(possibilities));
								// The loop bound is the growing answer list, so each option added
								// extends the walk through the options in index order by one.
								for (int i = 0; i < dwhat.size(); i++) {
									if (Random2.chance(60) && !dwhat.contains(possibilities.get(i))) {
										dwhat.add(possibilities.get(i));
									}
                                }
							}
							answers.put(item.getId(), dwhat);
							break;
						default:
							break;
					}
				} // end-for all items of the page

				layout.addAnswers(answers);
			} // for all pages

			// A non-pending answer becomes a finished rating. A pending one is stored under a
			// token and returns null.
			if (answerMode != ResponseCountType.PENDING) {
				return layout.getFullResponse2(course);
			}
			// A pending rating without a participant token gets a fresh, unused 15-character
			// token.
			if (token == null) {
				String tok = RandomUtil.randomString(15);
				while (AccessToken.existsText(tok)) {
					tok = RandomUtil.randomString(15);
				}
				token = AccessToken.create(tok, AuthDomain.findForCourse(course), TokenType2.STANDARD);
			}
			layout.setSelectedId(Integer.valueOf(ExtraSources.ensurePending(course, participant, token, layout.getLanguage())));
			ExtraSources.updatePending(layout);
		}
		return null;
	}

	private static int drawScore(ResponseCountType answerMode) {
		if (answerMode == ResponseCountType.PAPER) {
			return -1;
		}
		// Paper ratings get -1. All others get a random value in 320..2000, which is passed to
		// VoteRepository.insertVotes as the duration in seconds.
		return Random2.between(320, 2000);
	}

	/**
	 * MCHOICE wird mit Antworten verknüpft
	 */
	private static void linkAnswers(Frage template, Vector<String> answers) {
		LOG_log("Verkn\u00fcpfe Fragen mit Antworten:");
		// A drawn answer that is already linked is skipped, so a multiple-choice question can end
		// up with fewer than the 2..8 drawn answers.
		HashSet<String> injectivityTest = new HashSet<>();
		// Für Mehrfachantworten Antworten erzeugen
		if (template.getType() == QuestionType3.MCHOICE) {
			int antwortAnzahl = Random2.between(2, 8);

			for (int i = 0; i < antwortAnzahl; i++) {
				// Frage mit Antworten verknüpfen
				String answer = pickRandom(answers);

				/*
				 * Eine Antwort darf nicht doppelt zugeordnet werden.
				 */
				if (!injectivityTest.contains(answer)) {
					Map<Language, String> texts = new HashMap<>(2);
					texts.put(Language.CANONICAL_LANGUAGE, answer);
					template.addAnswer(texts, Frage.DEFAULT_ID, Frage.DEFAULT_TYPE);
					injectivityTest.add(answer);
				}
				LOG_log(".");
			}
			template.save();
		}
		flushLogBuffer();
	} // Ende linkAnswers()


	/**
	 * Erzeugt eine zufällige Anzahl Fragen gemischter Typen in der übergebenen Gruppe.
	 *
	 * @param questionGroup
	 *            die Gruppe, in welche diese Fragen aufgenommen werden.
	 * @param tutor
	 *            wird an die erzeugten Fragen weitergegeben
	 * @param scaledOnly
	 *            <code>true</code> - es werden nur Skalenfragen mit einem zufällig gewählten Template erzeugt
	 * @param count
	 *            Grundlage für die Anzahl der Fragen
	 * @param templateList
	 *            Eine Liste von Templates für Skalenfragen.
	 * @param answers
	 *            Eine Liste von Antworten, die den Fragen vom Typ {@link QuestionType3#MCHOICE} zugeordnet wird.
	 * @return die erzeugten Fragen
	 */
	private static Vector<Frage> createQuestions(QuestionBlock3 questionGroup, Boolean tutor, Boolean scaledOnly, int count,
		Vector<AnswerRange2> templateList, Vector<String> answers) {
		LOG_log("Erzeuge Fragen:");
		// Frage-Liste, auf der die neuen Fragen angefügt werden
		Vector<Frage> result = new Vector<>();
		QuestionType3[] types = shuffleQuestionTypes();

		// With count 10 the question count falls between 4 and 14; a count of 0 still yields at
		// least one question.
		int anzahlfragen = Random2.between((int)(count * 0.3) + 1, (int)(count * 1.3) + 1);
		// Only groups flagged as scaledOnly get scale questions alone, all sharing one randomly
		// picked template.
		if (scaledOnly) {
			// nur Skalenfragen mit einer zufällig ausgewählten Skala
			AnswerRange2 otherTemplate = pickRandom(templateList);
			Vector<AnswerRange2> scale = new Vector<>();
			scale.add(otherTemplate);
			result.addAll(
				createQuestionsOfTypes(questionGroup, new QuestionType3[]{QuestionType3.SCALED}, tutor, anzahlfragen, scale,
					answers));
		} else {
			result.addAll(createQuestionsOfTypes(questionGroup, types, tutor, anzahlfragen, templateList, answers));
		}
		flushLogBuffer();
		return result;
	}

	/**
	 * Erzeugt mehrere Fragen der gegebenen Typen.
	 *
	 * @param questionGroup
	 *            Fragengruppe, auf der diese Fragen angelegt werden
	 * @param creationTypes
	 *            Liste von Typen zum Erzeugen
	 * @param tutor
	 *            wird an die erzeugten Fragen weitergegeben
	 * @param creationCount
	 *            Anzahl der Fragen
	 * @param templateList
	 *            Liste von Templates für Skalenfragen
	 * @param answers
	 *            Antworten für Mehrfachauswahl-Fragen
	 * @return die erzeugten Fragen
	 */
	private static Vector<Frage> createQuestionsOfTypes(QuestionBlock3 questionGroup, QuestionType3[] creationTypes, Boolean tutor,
		int creationCount, Vector<AnswerRange2> templateList, Vector<String> answers) {
		Vector<Frage> result = new Vector<>();
		Integer format = Random2.between(1, 20); // Darstellungsformat der Fragen

		// Types are taken in turn from a random offset, so the shuffled distribution is walked
		// cyclically.
		int typesIndex = 0;
		if (creationTypes.length > 1) {
			typesIndex = Random2.between(0, creationTypes.length);
		}
		int _leavefreetext = 0; // the last question becomes a free text question if none was created before
		for (int i = 0; i < creationCount; i++) {
			QuestionType3 typ;
			if (creationTypes.length > 1) {
				typ = creationTypes[typesIndex % creationTypes.length];
				typesIndex += 1;
			} else {
				typ = creationTypes[0];
			}
			if (typ == QuestionType3.FREETEXT) {
				_leavefreetext = 1;
			}
			// If no free-text question has come up by the last slot, that slot becomes free text,
			// so every group has at least one.
			if (_leavefreetext == 0 && i == creationCount - 1) {
				typ = QuestionType3.FREETEXT;
			}
			result.add(createQuestion(typ, format, questionGroup, i + 1, tutor, templateList, answers));
		}
		return result;
	}

	/**
	 * Erzeugt EINE Frage aufgrund des übergebenen Typs.
	 *
	 * @param typ
	 *            der Fragetyp
	 * @param format
	 *            das Darstellungsformat
	 * @param questionGroup
	 *            die Fragengruppe der Frage
	 * @param tutor
	 *            wird an die erzeugte Frage weitergegeben
	 */
	private static Frage createQuestion(QuestionType3 typ, Integer format, QuestionBlock3 questionGroup,
		int place, Boolean tutor, Vector<AnswerRange2> templateList, Vector<String> answers) {
		Frage result;
		Boolean comment = Random2.chance(TestDataConfig.getCommentPercent());

		if (typ == QuestionType3.FREETEXT) {
			// Free-text questions never get an extra comment field.
			comment = false;
		}
		Boolean mustAnswer = Random2.chance(TestDataConfig.getMandatoryPercent());
		if (typ == QuestionType3.SCALED) {
			String title2 = SampleDataGenerator.randomStatement();
			AnswerRange2 temp = pickRandom(templateList);
			assert temp != null;
			// The template's step count is overwritten with the group's steps, so all scale
			// questions in a group share one step count.
			temp.setPosition(getScaleSteps(questionGroup, temp));

			result = Frage
				.createScaled(title2, AnswerRange.create(temp), questionGroup, place, tutor, comment, false, format);

		} else if (typ == QuestionType3.MCHOICE) {
			String title2 = SampleDataGenerator.randomClosedQuestion();
			result = Frage.createChoiceQuestion(title2, format, questionGroup, place, tutor, comment,
				false, null, null, null, null);
			// Frage mit Antworten verknüpfen
			linkAnswers(result, answers);

		} else if (typ == QuestionType3.FREETEXT) {
			String title2 = SampleDataGenerator.randomOpenQuestion();
			result = Frage.createFreetextSimple(title2, questionGroup, place, tutor, comment, mustAnswer);
		} else { // number
			String title2 = SampleDataGenerator.randomNumericQuestion();
			long minnum = Random2.between(1, 10);
			long maxnum = minnum + Random2.between(5, 20);
			if (maxnum <= minnum) {
				maxnum = minnum + Random2.between(4, 10);
			}
			result = Frage.createNumber(title2, format, questionGroup, place, tutor, comment,
				minnum, maxnum);
		}
		LOG_log(".");
		return result;
	} // Ende createQuestion

	/**
	 * The step count of the group's scale: that of the first scale question in the group, or the
	 * template's own where the group has none yet.
	 */
	private static int getScaleSteps(QuestionBlock3 questionGroup, AnswerRange2 template) {
		for (int i = 0; i < questionGroup.getQuestionCount(); i++) {
			Frage question = questionGroup.getQuestion(i);
			if (question.getType() == QuestionType3.SCALED) {
				return question.getScaleInfo().getSteps();
			}
		}
		return template.getPosition();
	}


	/**
	 * Diese Methode verteilt die konfigurierten Anzahlen je Fragetyp zufällig auf eine Liste von 100 Plätzen.
	 *
	 * @return die durcheinander gemischte Liste
	 */
	private static QuestionType3[] shuffleQuestionTypes() {
		// scaled questions
		int ca1 = TestDataConfig.getTypeDistribution()[QuestionType3.SCALED.getCode()];
		// multiple choice questions
		int ca2 = TestDataConfig.getTypeDistribution()[QuestionType3.MCHOICE.getCode()];
		// free text questions
		int ca3 = TestDataConfig.getTypeDistribution()[QuestionType3.FREETEXT.getCode()];
		// number questions
		int ca4 = TestDataConfig.getTypeDistribution()[QuestionType3.NUMBER.getCode()];

		// A slot value of -1 means free and 1 means taken.
		int[] flags = new int[100];
		for (int i = 0; i < flags.length; i++) {
			flags[i] = -1;
		}
		QuestionType3[] plants = new QuestionType3[100];
		for (int i = 0; i < plants.length; i++) {
			int ml = 1000;
			int cnt = 0;
			int rp = Random2.between(0, 99);
			while (flags[rp] >= 0 && cnt < ml) {
				rp = Random2.between(0, 99);
				cnt += 1;
			}
			// After 1000 failed random probes the first free slot is taken instead, so the loop
			// always ends.
			if (cnt == ml) { // no free place found randomly, take the first free one
				for (int iter = 0; iter < flags.length; iter++) {
					if (flags[iter] < 1) {
						rp = iter;
						break;
					}
				}
			}
			flags[rp] = 1;
			boolean planted = false;
			// Types are filled in the order SCALED, NUMBER, MCHOICE, FREETEXT. Only the slot
			// positions are random, not the order in which the counts are used up.
			if (ca1 > 0) {
				plants[rp] = QuestionType3.SCALED;
				ca1 -= 1;
				planted = true;
			}
			if (!planted && ca4 > 0) {
				plants[rp] = QuestionType3.NUMBER;
				ca4 -= 1;
				planted = true;
			}
			if (!planted && ca2 > 0) {
				plants[rp] = QuestionType3.MCHOICE;
				ca2 -= 1;
				planted = true;
			}
			if (!planted && ca3 > 0) {
				plants[rp] = QuestionType3.FREETEXT;
				ca3 -= 1;
			}
		}
		return plants;
	}

	/**
	 * Erzeugt die Fragengruppen mit ihren Fragen für den übergebenen Katalog.
	 * 
	 * @param catalog der Katalog
	 * @param groupCount Anzahl der Fragengruppen
	 * @param questionCount Grundlage für die Anzahl der Fragen je Gruppe
	 * @param templateList Eine Liste von Templates für Skalenfragen.
	 * @param answers Eine Liste von Antworten, die den Fragen vom Typ {@link QuestionType3#MCHOICE} zugeordnet wird.
	 */
	private static void fillQuestionGroups(FragenkatalogQuestionCatalog catalog, int groupCount, int questionCount,
		Vector<AnswerRange2> templateList, Vector<String> answers) {
		LOG_log("Erzeuge Fragengruppen:");

		boolean balancedHasBeenCreated = false;
		for (int i = 0; i < groupCount; i++) {
			// At most one group per catalog becomes the balanced group. Once it exists, the flag
			// is forced off.
			Boolean scaledOnlyGroup = Random2.chance(70);
			if (balancedHasBeenCreated) {
				scaledOnlyGroup = false;
			}
			// Every third group, starting with the first, gets a scaled title and passes true as
			// tutor to its questions.
			Boolean tutorGroup = (i % 3 == 0);

			String title2;
			if (tutorGroup) {
				title2 = SampleDataGenerator.randomContentQuestion();
			} else {
				title2 = SampleDataGenerator.randomExerciseQuestion();
			}

			QuestionBlockDescriptor qgrp = new QuestionBlockDescriptor(title2, catalog.getRootBlock(), i, false, false, RepeatScope.VERANSTALTUNG);
			QuestionBlock3 questionGroup = QuestionBlock3.create(qgrp);

			// If no balanced group was created before, the last group becomes one, so every
			// catalog with groups has exactly one.
			if (!balancedHasBeenCreated && i == groupCount - 1) {
				scaledOnlyGroup = true;
			}
			if (!balancedHasBeenCreated && scaledOnlyGroup) {
				// The larger count is written back to questionCount, so later groups keep the
				// raised base as well.
				questionCount = (int)(questionCount * 1.3);
			}
			createQuestions(questionGroup, tutorGroup, scaledOnlyGroup, questionCount, templateList,
				answers);
			if (scaledOnlyGroup) {
				balancedHasBeenCreated = true;
			}
			LOG_log(".");
		} // Fragegruppen-Schleife Ende
		catalog.save();
		flushLogBuffer();
	}

	/**
	 * Erzeugt Tokens inklusive Zuordnung zu einer gegebenen Evaluation.
	 * 
	 * @param evaluation Die Evaluation, zu der die Tokens gehören.
	 * @param number Anzahl der Tokens
	 * @param progress Objekt, das der Fortschrittsanzeige dient, darf <code>null</code> sein.
	 * @param approxStart
	 *            Startposition im Fortschrittsbalken.
	 * @param approxEnd
	 *            Endposition im Fortschrittsbalken
	 */
	private static Vector<AccessToken> createTokens(Evaluation evaluation, int number, ProgressReporter2 progress, double approxStart,
		double approxEnd) {
		Vector<AccessToken> v = new Vector<>();
		AuthDomain domain = AuthDomain.findForEvaluation(evaluation);
		LOG_log("Erzeuge " + number + "Tokens:");
		for (int i = 0; i < number; i++) {
			reportProgress(progress, i, number, approxStart, approxEnd, "Erzeuge Token");
			v.addElement(AccessToken.create(RandomUtil.randomString(10), domain, TokenType2.STANDARD));
			LOG_log(".");
		}
		// zusätzliches Token mit dem Namen der Evaluation
		AccessToken.create("" + evaluation.getName(), domain, TokenType2.STANDARD);
		flushLogBuffer();
		return v;
	}

	/**
	 * Erzeugt Veranstaltungen für eine gegebene Evaluation und verknüpft sie mit Lehrpersonen.
	 * 
	 * @param evaluation die Evaluation, für die diese Veranstaltungen gelten sollen
	 * @param persons Liste von Personen, es wird <i>nicht</i> geprüft, ob die Personen auch in der gewünschten Einheit liegen
	 * @param courseCount die Anzahl der Veranstaltungen
	 * @param progress Objekt, das der Fortschrittsanzeige dient, darf <code>null</code> sein.
	 * @param approxStart
	 *            Startposition im Fortschrittsbalken.
	 * @param approxEnd
	 *            Endposition im Fortschrittsbalken
	 * @param additionalDozentPercent Wahrscheinlichkeit in Prozent für zusätzliche Dozenten
	 * @param additionalTutorPercent Wahrscheinlichkeit in Prozent für Tutoren
	 */
	public static List<Course> createCourses(Evaluation evaluation, List<Person> persons, int courseCount, ProgressReporter2 progress,
		double approxStart, double approxEnd, int additionalDozentPercent, int additionalTutorPercent) {
		List<Course> ve = new ArrayList<>();
		LOG_log("Erzeuge " + courseCount + " Veranstaltungen");
		for (int i = 0; i < courseCount; i++) {
			reportProgress(progress, i, courseCount, approxStart, approxEnd, "Erzeuge Veranstaltung");
			// Veranstaltung erzeugen
			Person leader = pickRandom(persons);
			String name = SampleDataGenerator.randomCourseName();
			WebBox note = null;
			if (Random2.chance(40)) {
				note = createNote("Bitte beachten", SampleDataGenerator.randomLoremParagraph());
			}
			Course course = Course.create(new ScanKey(evaluation,
				"" + Random2.between(11000, 80000), name, leader, pickStudyCategory(evaluation),
				pickCategory(evaluation), null, 0, Boolean.valueOf(Random2.chance(90)), note, null));

			if (Random2.chance(additionalTutorPercent)) {
				List<Person> selecttutors = new ArrayList<>(persons);
				// The leader is removed from the copy, so the leader is never also a tutor;
				// lecturers are drawn from the full list.
				selecttutors.remove(leader);
				selecttutors = Random2.pickSome(selecttutors, 1, 3);
				course.setTutors(selecttutors);
			}
			if (Random2.chance(additionalDozentPercent)) {
				List<Person> selectdozents = Random2.pickSome(persons, 1, 3);
				course.setDozents(selectdozents);
			}
			ve.add(course);
			LOG_log(".");
		}
		flushLogBuffer();
		return ve;
	}

	/**
	 * Erzeugt Personen inklusive Zuordnung zu einem Sekretariat.
	 * 
	 * @param einheit die Einheit, in der die Personen landen sollen
	 * @param sekretariats Liste von Sekretariaten, aus denen je Person eines gewählt wird
	 * @param teacherCount die Anzahl von Personen
	 */
	public static List<Person> createPersons(Area2 einheit, List<Secretariat> sekretariats, int teacherCount) {
		LOG_log("Personen:");
		List<Person> persons = new ArrayList<>();
		for (int i = 0; i < teacherCount; i++) {
			String lastname = SampleDataGenerator.randomLastName();
			persons.add(Person.create(SampleDataGenerator.randomFirstName(), lastname, "",
					SampleDataGenerator.randomTitle(), "", SampleDataGenerator.randomEmail(),
					pickRandom(sekretariats), "", Random2.chance(TestDataConfig.getPersonFlagPercent()), false, einheit,
					Language.getDefaultLanguage(), null, null));

			LOG_log(".");
		}
		flushLogBuffer();
		return persons;
	}

	/**
	 * Evaluationen erzeugen.
	 * 
	 * @param evaluationPeriods die gegebenen Zeiträume, darf leer sein
	 * @param unit die Einheit, die als Eltern der Evaluationen dienen soll
	 * @param evaluationCount die Anzahl von Objekten, die zu erzeugen sind
	 * @param progress Objekt, das der Fortschrittsanzeige dient, darf <code>null</code> sein.
	 * @param approxStart
	 *            Startposition im Fortschrittsbalken.
	 * @param approxEnd
	 *            Endposition im Fortschrittsbalken
	 */
	private static Vector<Evaluation> createEvaluationList(Vector<GlobalEvaluation> evaluationPeriods, Area2 unit, int evaluationCount,
		ProgressReporter2 progress, double approxStart, double approxEnd) {

		Vector<Evaluation> evaluationList = new Vector<>();
		Map<Area2, HashSet<String>> uniqTitles = new HashMap<>();
		Vector<EvaluationState> subUnitStates = new Vector<>();
		subUnitStates.addElement(EvaluationState.PREPARE);
		subUnitStates.addElement(EvaluationState.FINISHED);
		subUnitStates.addElement(EvaluationState.PREPARE);
		// States cycle PREPARE, FINISHED, PREPARE, RUN. RUN is used only once, and two evaluations
		// in a row never get the same state.
		subUnitStates.addElement(EvaluationState.RUN); // wird nach erster Verwendung entfernt

		int pelcnt = 0;  // Index in den Zeiträumen
		int oelcnt = 0; // Index in den Status

		EvaluationState lastState = null;
		boolean hasFinished = false;

		for (int i = 0; i < evaluationCount; i++) {
			reportProgress(progress, i, evaluationCount, approxStart, approxEnd, "Erzeuge Evaluation");
			boolean mitperiod = Random2.coinFlip();
			if (evaluationPeriods.isEmpty()) {
				mitperiod = false;
			}
			GlobalEvaluation per = GlobalEvaluation.NONE;
			if (mitperiod) {
				per = evaluationPeriods.elementAt(pelcnt++ % evaluationPeriods.size());
			}
			EvaluationState state = subUnitStates.elementAt(oelcnt++ % subUnitStates.size());
			// The step over equal states relies on at least two distinct states remaining in the
			// list.
			while (state == lastState) {
				state = subUnitStates.elementAt(oelcnt++ % subUnitStates.size());
			}
			lastState = state;
			if (state == EvaluationState.RUN) {
				// the run-state is used once only, so remove it from list
				subUnitStates.remove(EvaluationState.RUN);
			}
			// Titles are kept unique per unit across the whole run of this method.
			HashSet<String> uniqStringPerUnit = uniqTitles.get(unit) != null ? uniqTitles.get(unit) : new HashSet<>();
			String grp = SampleDataGenerator.randomCourseName();
			String grpk;
			if (mitperiod) {
				GregorianCalendar cal = new GregorianCalendar();
				cal.setTime(per.getFromDate());
				grpk = grp + " " + cal.get(Calendar.YEAR);
			} else {
				// Without a period, the year in the title fits the state: the last 20 years for
				// FINISHED, this year for RUN, and 2 to 200 years ahead for PREPARE.
				int start = new GregorianCalendar().get(Calendar.YEAR);
				int min = start - 20;
				int max = start + 200;
				if (state == EvaluationState.FINISHED) {
					min = start - 20;
					max = start - 1;
				} else if (state == EvaluationState.PREPARE) {
					min = start + 2;
					max = start + 200;
				} else if (state == EvaluationState.RUN) {
					min = start;
					max = start;
				}

				if (min < max) {
					grpk = grp + " " + Random2.between(min, max);
				} else {
					grpk = grp + " " + min;
				}
			}
			grpk = makeUnique(uniqStringPerUnit, grpk);
			uniqStringPerUnit.add(grpk);
			uniqTitles.put(unit, uniqStringPerUnit);
			Evaluation e = Evaluation.create(grpk, unit, per);
			e.setState(state);
			if (state == EvaluationState.FINISHED) { // setze ein zufälliges Datum der Vergangenheit
				// At most one evaluation gets a finish date within the last month; the others get
				// one from pastDate.
				if (Random2.coinFlip() && !hasFinished) { // nur eine Evaluation erhält ein Datum der letzten Tage
					int i0 = Random2.between(1, 32);
					GregorianCalendar finished = new GregorianCalendar();
					finished.add(Calendar.DATE, (-i0));
					e.setFinishedDate(finished.getTime());
					hasFinished = true;
				} else { // oder länger in der Vergangenheit
					e.setFinishedDate(pastDate().getTime());
				}
			}
			// The period's state wins over the cycled state. A running period takes RUN only while
			// RUN is still unused.
			if (mitperiod) { // Status nach dem Zeitraum richten
				if (per.isExpired()) {
					e.setState(EvaluationState.FINISHED);
					if (!hasFinished) {
						e.setFinishedDate(per.getToDate());
						hasFinished = true;
					} else {
						e.setFinishedDate(pastDate().getTime());
					}
				}
				if (per.isActiveNow() && subUnitStates.contains(EvaluationState.RUN)) {
					e.setState(EvaluationState.RUN);
					subUnitStates.remove(EvaluationState.RUN);
				}
				if (per.isFuture()) {
					e.setState(EvaluationState.PREPARE);
				}
			}
			e.save();
			evaluationList.addElement(e);
			if (mitperiod) {
				pelcnt++;
			}
		}
		return evaluationList;
	}

	private static GregorianCalendar pastDate() {
		// The result lies a bit over 120 days back: 120 plus a value from between(1, 32).
		int daysBacktoStart = Random2.between(1, 32);
		daysBacktoStart += 120;
		GregorianCalendar cal;
		cal = new GregorianCalendar();
		cal.add(Calendar.DATE, (-daysBacktoStart));

		return cal;
	}

	/** Erzeuge dafür Default-Studienabschnitte. */
	private static void addStudyCategories(Evaluation e) {
		Category.create(new CategoryData("Grundstudium", e, 1));
		Category.create(new CategoryData("Hauptstudium", e, 2));
		Category.create(new CategoryData("Allgemein", e, 3));
		Category.create(new CategoryData("H\u00f6chststudium", e, 4));
	}

	/**
	 * Erzeugt periodCount Zeiträume; je nach Rest der laufenden Nummer modulo 5 liegen sie weit in der Vergangenheit, um heute
	 * herum, in der Zukunft oder kurz zurück.
	 * 
	 * @param periodCount Die Anzahl der Zeiträume.
	 */
	private static Vector<GlobalEvaluation> createPeriods(int periodCount) {
		Vector<GlobalEvaluation> periods = new Vector<>();
		HashSet<String> periodTitles = new HashSet<>();
		for (; periodCount > 0; periodCount--) {
			boolean current = false;
			boolean longPast = false;
			boolean future = false;
			boolean out = false;

			Calendar start = Calendar.getInstance();
			Calendar end = Calendar.getInstance();
			// By remainder mod 5: 0 and 1 give periods that ended about five years ago, 2 gives
			// one around today, 3 gives one starting a year or more ahead, and 4 gives one that
			// ended within the last weeks. Counting down from 5 yields one of each plus a second
			// old one.
			if (periodCount % 5 == 0 || periodCount % 5 == 1) {
				longPast = true;
			} else if (periodCount % 5 == 2) {
				current = true;
			} else if (periodCount % 5 == 3) {
				future = true;
			} else {
				out = true;
			}
			if (current) {
				start.add(Calendar.DATE, -Random2.between(10, 30));
				end.add(Calendar.DATE, Random2.between(50, 80));
			}
			if (future) {
				start.add(Calendar.DATE, Random2.between(390, 1000));
				end.add(Calendar.DATE, Random2.between(1100, 2000));
			}
			if (out) {
				start.add(Calendar.DATE, -Random2.between(40, 60));
				end.add(Calendar.DATE, -Random2.between(10, 15));
			}
			if (longPast) {
				start.add(Calendar.DATE, -Random2.between(2000, 5000));
				end.add(Calendar.DATE, -Random2.between(1850, 1900));
			}
			Date startday = new Date(start.getTimeInMillis());
			Date endday = new Date(end.getTimeInMillis());
			String title2 = SampleDataGenerator.randomSemesterName() + " " + start.get(Calendar.YEAR);
			// Titles carry the start year and are made unique among the periods created here.
			title2 = makeUnique(periodTitles, title2);
			periods.add(GlobalEvaluation.create(title2, startday, endday, title2, true, false));
		}
		return periods;
	}

	/**
	 * Erzeugt die Zugänge.
	 * 
	 * @param areas
	 *            Teilbereiche, die dem Hauptzugang zugeordnet werden
	 * @param createAccounts <code>true</code> - es wird pro Teilbereich ein eigener Zugang erzeugt, <code>false</code> deaktiviert
	 *        diese Funktion.
	 */
	private static void createOrganisation(Vector<Area2> areas, boolean createAccounts) {
		HashSet<String> uniquelist = new HashSet<>();
		/*
		 * Hauptzugang anlegen, falls nicht vorhanden
		 */
		User supersu = User.findByName("talvano");
		// The main account is created only once and then reused. On each call it is linked to the
		// units given.
		if (supersu == null) {
			supersu = User.create("talvano", "", false, AreaRole.MANAGE, "", "", "Fa. Musterfirma", null);
		}
		supersu.updateFachs(areas);
		/*
		 * Weiterhin je Teilbereich ein eigener Zugang.
		 */
		if (createAccounts) {
			for (Enumeration<Area2> e = areas.elements(); e.hasMoreElements();) {
				Area2 area = e.nextElement();
				User areaUser = User.create(makeUnique(uniquelist, SampleDataGenerator.randomFirstName()), "", false,
					AreaRole.MANAGE, "", "", "", null);
				List<Area2> areastoadd = new ArrayList<>();
				areastoadd.add(area);
				areaUser.updateFachs(areastoadd);
			}
		}
	}

	/** Erzeuge Veranstaltungskategorien aus den vorgegebenen Veranstaltungsarten. */
	private static void addCategories(Evaluation e, int evaluationKindCount) {
		int start = Random2.between(0, SampleDataGenerator.getEventTypes().length);
		for (int i = 0; i < evaluationKindCount; i++) {
			// Kinds are taken in order from a random start and wrap around, so counts above the
			// number of kinds repeat names.
			CourseType.create(SampleDataGenerator.getEventTypes()[(start) % SampleDataGenerator.getEventTypes().length], e);
			start++;
		}
	}

	/**
	 * Erzeugt Teilbereiche mit eindeutigen Namen.
	 * 
	 * @param s
	 *            Anzahl Teilbereiche
	 * @param pr
	 *            Fortschrittsanzeige, darf <code>null</code> sein
	 * @return die erzeugten Teilbereiche
	 */
	private static Vector<Area2> createUnits(int s, ProgressReporter2 pr, double lastApprox, double approxEnd) {
		Vector<Area2> v = new Vector<>();
		HashSet<String> uniquelist = new HashSet<>();
		for (int i = 0; i < s; i++) {
			reportProgress(pr, i, s, lastApprox, approxEnd, "Erzeuge Teilbereiche");
			v.add(Area2.create(makeUnique(uniquelist, SampleDataGenerator.randomSubject()), null));
		}
		return v;
	}

	private static void reportProgress(ProgressReporter2 progress, double small, double big, double r1, double r2,
		String scope) {
		if (progress != null) {
			progress.fireProgress(small, big, r1, r2, "Erzeuge Testdaten", scope);
		}
	}

	/**
	 * Erzeugt Sekretariate mit eindeutigen Namen.
	 * 
	 * @param secretariatCount die Anzahl von Sekretariaten.
	 */
	public static List<Secretariat> createSecretariats(Area2 einheit, int secretariatCount) {
		flushLog("Sekretariate");
		List<Secretariat> sekretariats = new ArrayList<>();
		HashSet<String> uniquesekretariate = new HashSet<>();
		for (int j = 0; j < secretariatCount; j++) {
			String sekretariat = "Sekretariat " + SampleDataGenerator.randomFirstName();
			sekretariat = makeUnique(uniquesekretariate, sekretariat);
			Secretariat sek = Secretariat.create(sekretariat, einheit);
			uniquesekretariate.add(sekretariat);
			sekretariats.add(sek);
		}
		return sekretariats;
	}

	/**
	 * Erzeugt Kataloge auf der Evaluation, ohne weitere Sprachen.
	 * 
	 * @param e die Evaluation, auf welcher die Kataloge liegen
	 * @param catalogCount Anzahl der Kataloge
	 * @param groupCount Anzahl der Fragengruppen je Katalog
	 * @param questionCount Grundlage für die Anzahl der Fragen je Gruppe
	 * @param progress Objekt, das der Fortschrittsanzeige dient, darf <code>null</code> sein.
	 */
	public static List<FragenkatalogQuestionCatalog> createCatalogs(Evaluation e, int catalogCount, int groupCount, int questionCount,
		ProgressReporter2 progress) {
		return createCatalogsWithLanguages(e, catalogCount, groupCount, questionCount, new ArrayList<>(), progress);
	}

	/**
	 * Erzeugt Kataloge und versieht deren Texte für jede übergebene Sprache mit einer Kopie, die mit dem Kürzel der Sprache
	 * markiert ist.
	 *
	 * @param evaluation die Evaluation, auf welcher die Kataloge liegen
	 * @param languageList die zusätzlichen Sprachen, darf leer sein
	 * @param progress Objekt, das der Fortschrittsanzeige dient, darf <code>null</code> sein.
	 * @return die erzeugten Kataloge
	 */
	public static List<FragenkatalogQuestionCatalog> createCatalogsWithLanguages(Evaluation evaluation, int catalogCount,
			int groupCount, int questionCount, List<Language> languageList,
			ProgressReporter2 progress) {

		List<FragenkatalogQuestionCatalog> catalogs = createCatalogsInternal(evaluation, catalogCount, groupCount,
			questionCount, createQuestionTemplates(4), createAnswers(10, progress, 21, 40), progress, 41.0, 100.0);

		if (languageList.isEmpty()) {
			return catalogs;
		}
		for (FragenkatalogQuestionCatalog eq: catalogs) {
			Map<Language, String> lq = new HashMap<>();
			for (Language l: languageList) {
				lq.put(l, prefixWithLanguage(l, eq.getTitle()));
			}
			eq.setTitles(lq);
			eq.save();

			for (Frage q: eq.getQuestions()) {
				Map<Language, List<String>> newanswers = new HashMap<>();
				List<String> answers = new ArrayList<>();
				// Free-text questions have no answers to translate; they get only translated
				// texts.
				boolean hasAnswers = q.getType() != QuestionType3.FREETEXT;
				if (hasAnswers) {
					answers = q.getAnswers(Language.getDefaultLanguage());
				}
				for (Language l: languageList) {
					String newQuestion = prefixWithLanguage(l, q.getText(Language.getDefaultLanguage()).getFirst());
					q.setText(l, new StringTriple(newQuestion));
					if (!hasAnswers) {
						continue;
					}

					List<String> newAnswers = new ArrayList<>();
					for (String a: answers) {
						newAnswers.add(prefixWithLanguage(l, a));
					}
					newanswers.put(l, newAnswers);
				}
				if (hasAnswers) {
					q.setAnswers(answers, newanswers, q.getAnswerValues());
				}
			}

			for (AnswerRange sf: eq.getScales()) {
				String title = sf.getTitle(Language.getDefaultLanguage());
				String descr = sf.getDescription(Language.getDefaultLanguage());
				String rdescr = sf.getReverseDescription(Language.getDefaultLanguage());
				Map<ScaleAnswer, String> descrs = sf.getLevelDescriptions(Language.getDefaultLanguage());
				// A scale without level descriptions is treated as having none, so the copy loop
				// below just does nothing.
				if (descrs == null) {
					descrs = Collections.emptyMap();
				}
				for (Language l : languageList) {
					sf.setTitle(l, prefixWithLanguage(l, title));
					sf.setDescription(l, prefixWithLanguage(l, descr));
					sf.setReverseDescription(l, prefixWithLanguage(l, rdescr));
					Map<ScaleAnswer, String> ndescr = new HashMap<>();
					for (Map.Entry<ScaleAnswer, String> en: descrs.entrySet()) {
						ndescr.put(en.getKey(), prefixWithLanguage(l, en.getValue()));
					}
					sf.setLevelDescriptions(l, ndescr);
				}
			}
			eq.save();
		} // for catalogs
		return catalogs;
	}

	@NotNull
	private static String prefixWithLanguage(Language l, String text) {
		// Example: "Frage" becomes "en_Frage" for English.
		return l.getTwoLetterCode() + "_" + text;
	}


	private static List<FragenkatalogQuestionCatalog> createCatalogsInternal(Evaluation e, int catalogCount, int groupCount,
		int questionCount, Vector<AnswerRange2> unbalancedTemplates, Vector<String> answers,
		ProgressReporter2 progress, double lastApprox, double approxEnd) {
		List<FragenkatalogQuestionCatalog> v = new ArrayList<>();
		flushLog("Erzeuge " + catalogCount + " Kataloge");
		for (int i = 0; i < catalogCount; i++) {
			reportProgress(progress, i, catalogCount, lastApprox, approxEnd, "Erzeuge Kataloge");
			String key = SampleDataGenerator.randomLectureKind();
			Language spoken = Language.getLanguage("de");
			FragenkatalogQuestionCatalog temp1 = FragenkatalogQuestionCatalog.create(key, spoken, e, key, "", i, true);
			fillQuestionGroups(temp1, groupCount, questionCount, unbalancedTemplates, answers);
			v.add(temp1);
		}
		return v;
	}

	/**
	 * Erzeugt eine Liste eindeutiger Antworten.
	 * 
	 * @param answerCount die Anzahl der Versuche; doppelte Antworten werden verworfen
	 * @param progress Objekt, das der Fortschrittsanzeige dient, darf <code>null</code> sein.
	 * @param lastApprox
	 *            Startposition im Fortschrittsbalken.
	 * @param approxEnd
	 *            Endposition im Fortschrittsbalken
	 */
	public static Vector<String> createAnswers(int answerCount, ProgressReporter2 progress, int lastApprox, int approxEnd) {
		Vector<String> answers = new Vector<>();
		LOG_log("Antworten:");
		Set<String> uniques = new HashSet<>();
		for (int i = 0; i < answerCount; i++) {
			reportProgress(progress, i, answerCount, lastApprox, approxEnd, "Erzeuge Antworten");
			String s = SampleDataGenerator.randomAnswer();

			if (!uniques.contains(s)) {
				answers.add(s);
				uniques.add(s);
			}

			LOG_log(".");
		}
		flushLogBuffer();
		return answers;
	}

	// ----------------------------------------------------------------------------
	// Puffer für Logmsg
	// ----------------------------------------------------------------------------
	private static void LOG_log(Object msg) {
		logBuffer += msg.toString();
		// Messages collect in a shared static buffer and are logged at FINE once it grows past 30
		// characters.
		if (logBuffer.length() > 30) {
			LOG.log(Level.FINE, logBuffer);
			logBuffer = "";
		}
	}

	/**
	 * Erzeugt templateCount Skalen-Templates; das letzte übernimmt die Texte des vorletzten mit einer anderen Stufenzahl.
	 * 
	 * @return die erzeugten Templates
	 */
	public static Vector<AnswerRange2> createQuestionTemplates(int templateCount) {
		Vector<AnswerRange2> temps = new Vector<>();
		int maxvisf = AnswerRangeOptimum.values().length;
		AnswerRange2 tempLast = null;
		Language spoken = Language.getLanguage("de");
		AnswerRangeType type = AnswerRangeType.SCALED;
		// All templates but the last get fresh labels. With templateCount below 2 no twin is
		// added, and 1 or less yields an empty list.
		for (int i = 0; i < templateCount - 1; i++) {
			String[] ctemp = SampleDataGenerator.randomAgreementPair();
			// Visualizations are assigned in turn by index and wrap around after the last one.
			tempLast = new AnswerRange2(0, type, spoken, ctemp[0], ctemp[1], null, Random2.between(4, 7), 0,
				AnswerRangeOptimum.values()[i % maxvisf], new HashMap<>());
			temps.add(tempLast);
		}
		if (tempLast != null) {
			int anzvisf_max = tempLast.getSteps();
			int anzvisf_static = anzvisf_max;
			// The twin copies the previous template's texts and visualization but always with a
			// different step count in 4..7.
			while (anzvisf_max == anzvisf_static) {
				anzvisf_static = Random2.between(4, 7);
			}

			Map<ScaleAnswer, String> altTexts = tempLast.getAltTexts(Language.CANONICAL_LANGUAGE);
			if (altTexts == null) {
				altTexts = Collections.emptyMap();
			}
			AnswerRange2 twin = new AnswerRange2(0, type, spoken, tempLast.getMin(Language.CANONICAL_LANGUAGE),
				tempLast.getMax(Language.CANONICAL_LANGUAGE),
				tempLast.getTitle(Language.CANONICAL_LANGUAGE), anzvisf_static, 0, tempLast.getOptimum(),
				altTexts);
			temps.add(twin);
		}
		return temps;
	}

	/*
	 * Entleere Puffer
	 */
	private static void flushLog(Object msg) {
		// The buffer is written out at FINE before the new message, so buffered dots come before
		// it in the log.
		LOG.log(Level.FINE, logBuffer);
		logBuffer = "";
		if (LOG.isLoggable(Level.FINE)) {
			LOG.log(Level.FINE, msg.toString());
		}
	}

	private static void flushLogBuffer() {
		flushLog("");
	}

	private static String makeUnique(HashSet<String> compareTo, String start) {
		String zielString = start;
		while (compareTo.contains(zielString)) {
			// A random infix is inserted at a random position until the string is new. The result
			// is also added to the set, so later calls see it.
			int zufr = Random2.between(0, zielString.length()); // Index in den String, wo eingefügt werden soll
			zielString = zielString.substring(0, zufr) + SampleDataGenerator.randomSeparator() + zielString.substring(zufr);
		}
		compareTo.add(zielString);
		return zielString;
	}

	/** Wähle einen Eintrag aus der Liste. */
	private static <T> T pickRandom(List<T> l) {
		if (l.isEmpty()) {
            return null;
        }
		if (l.size() == 1) {
            return l.get(0);
        }
		return l.get(Random2.between(0, l.size()));
	}

	/**
	 * Wähle einen Studienabschnitt der Evaluation aus; fehlen welche, werden sie erzeugt.
	 *
	 * @param evaluation die Evaluation
	 * @return ein Studienabschnitt der Evaluation
	 */
	private static Category pickStudyCategory(Evaluation evaluation) {
		Vector<Category> cat = Category.findByEvaluation(evaluation);
		if (cat.isEmpty()) {
			addStudyCategories(evaluation);
			cat = Category.findByEvaluation(evaluation);
		}
		return cat.elementAt(Random2.between(0, cat.size()));
	}

	/**
	 * Wähle eine Kategorie aus der Evaluation aus; fehlen welche, werden fünf erzeugt.
	 * 
	 * @param e eine Evaluation
	 * @return eine Kategorie aus der Evaluation
	 */
	private static CourseType pickCategory(Evaluation e) {
		List<CourseType> l = CourseType.listForEval(e);
		if (l.isEmpty()) {
			addCategories(e, 5);
			l = CourseType.listForEval(e);
		}
		// Shifting between(1, size) by one gives an index from 0 up to size - 1.
		return l.get(Random2.between(1, l.size()) - 1);
	}

	/**
	 * Erzeugt Teilnehmer mit Namen für die Evaluation.
	 * 
	 * @param evaluation die Evaluation
	 * @param ratingCount die Anzahl von Teilnehmern
	 * @param courseSelection ist sie nicht <code>null</code>, werden gegebenenfalls freie Werte belegt
	 * @return Liste der erzeugten Teilnehmer
	 */
	public static List<Participant> createResults(Evaluation evaluation, int ratingCount, List<Course> courseSelection) {
		return createResultSet(evaluation, ratingCount, courseSelection, true);
	}

	/**
	 * Erzeugt Teilnehmer ohne Namen für die Evaluation.
	 * 
	 * @param evaluation die Evaluation
	 * @param ratingCount die Anzahl von Teilnehmern
	 * @param courseSelection ist sie nicht <code>null</code>, werden gegebenenfalls freie Werte belegt
	 * @return Liste der erzeugten Teilnehmer
	 */
	public static List<Participant> createAnonymousResults(Evaluation evaluation, int ratingCount, List<Course> courseSelection) {
		return createResultSet(evaluation, ratingCount, courseSelection, false);
	}

	private static List<Participant> createResultSet(Evaluation evaluation, int ratingCount, List<Course> courseSelection,
		boolean withNames) {
		List<Participant> result = new ArrayList<>(ratingCount);
		List<AccessToken> tokens = Participant.generatePseudonyms(evaluation, ratingCount);
		// check if free value is allowed:
		int key = 0;
		List<String> freeValues = null;
		// Free values are filled only with a course selection and enabled settings. key, the order
		// 1..5 of the selected field, chooses which of the five slots gets a random existing
		// value.
		if (courseSelection != null && evaluation.getSettings().isEnabled()) {
            String freeKey = evaluation.getSelectedKey();
			int index = evaluation.indexOf(freeKey);
			key = evaluation.getOrderOf(freeKey);
			freeValues = Course.findDistinctFreeValues(evaluation, index);
		}

		for (AccessToken tk: tokens) {
            String freeValue1 = "";
			String freeValue2 = "";
			String freeValue3 = "";
			String freeValue4 = "";
			String freeValue5 = "";
			if (freeValues != null) {
                if (key == 1) {
                    freeValue1 = pickRandom(freeValues);
                } else if (key == 2) {
                    freeValue2 = pickRandom(freeValues);
                } else if (key == 3) {
                    freeValue3 = pickRandom(freeValues);
                } else if (key == 4) {
                    freeValue4 = pickRandom(freeValues);
                } else if (key == 5) {
                    freeValue5 = pickRandom(freeValues);
                }
            }
			ParticipantData storage = new ParticipantData(
				"",
				"",
				withNames ? SampleDataGenerator.randomFirstName() : "",
				withNames ? SampleDataGenerator.randomLastName() : "",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				freeValue1, freeValue2, freeValue3, freeValue4, freeValue5,
				tk,
				evaluation);
			result.add(Participant.getOrCreate(storage));
		}
		return result;
	}
}
