/*
 * Imports rows of answer data from a CSV file as vote records for a given set of courses. setup
 * must be called first with the source mode, the courses and the question columns. The
 * onHeaderLine and processLine hooks turn lines into ImportRecords: storeRow handles DOGFOOD and
 * KLOPS rows and fillAnswers handles CAMPUS_NET rows. importRow writes each record and keeps the
 * insert id. execute wraps the inherited run: in KLOPS mode it deletes the ratings stored for the
 * first course before reading, and afterwards it resets the fixed vote time and recalculates
 * formulas.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

public class ImportRawDataTask extends CsvImportTask<ImportRecord> {

	private static final Logger logger = Logger.getLogger(ImportRawDataTask.class.getName());
	private List<Course> courses;
	/**
	 * storeRow matches these columns to fields by position, and fillAnswers matches them by header
	 * text.
	 */
	private List<ExportColumn> questions;
	private ImportSource mode;
	/**
	 * onHeaderLine fills this, and fillAnswers looks it up by field index, so the header must be
	 * read before any CAMPUS_NET row.
	 */
	private String[] headers;
	/**
	 * Rows kept by storeRow, counted per course id string; the TreeMap sorts keys as strings, so
	 * "10" comes before "9".
	 */
	private Map<String, Integer> counts;
	/**
	 * Holds the ids returned by insertVotesWithOptions; execute hands them to the formula
	 * recalculation.
	 */
	private List<Integer> importIds;

	/**
	 * Also resets counts and importIds, so a task used again starts with empty totals.
	 */
	public void setup(ImportSource mode, List<Course> courses, List<ExportColumn> questions) {
		this.mode = mode;
		this.courses = courses;
		this.questions = questions;
		this.counts = new TreeMap<>();
		this.importIds = new LinkedList<>();
	}

	@Override
	protected String getProgressTitle() {
		return "Schreibe Bewertungen";
	}

	@Override
	protected String describeRowProgress(int i, int totalSize) {
		return "Schreibe Bewertungen";
	}

	@Override
	protected String describeByteProgress(long readBytes, long totalReadBytes) {
		return "Lese Datei";
	}

	@Override
	protected void onHeaderLine(String zeile) {
		// In CAMPUS_NET files the data sits in the first semicolon-separated field. Each header
		// name keeps only the part after its first dot, so "a.Kurs" becomes "Kurs"; a name without
		// a dot stays whole because indexOf gives -1.
		if (mode == ImportSource.CAMPUS_NET) {
			zeile = firstField(zeile);
			System.out.println(zeile);
			headers = Stuff.splitLine(zeile, getSeparator(), getQuoteChar());
			for (int i = 0; i < headers.length; i++) {
				int p = headers[i].indexOf('.');
				headers[i] = headers[i].substring(p + 1);
			}
		} else {
			headers = Stuff.splitLine(zeile, getSeparator(), getQuoteChar());
		}
	}

	/**
	 * Splits on a fixed ';' and '"' instead of the configured separator and quote, and returns
	 * only the first field; callers then split that field again with the configured characters.
	 */
	private static String firstField(String line) {
		logger.log(Level.FINE, line);
		String line0 = Stuff.splitLine(line, ';', '"')[0];
		logger.log(Level.FINE, line0);
		return line0;
	}

	@Override
	protected void processLine(String zeile, int zeilenNr, List<ImportRecord> imports, List<String> importFehler) {
		String[] split;
		switch (mode) {
			case DOGFOOD, KLOPS -> split = Stuff.splitLine(zeile, getSeparator(), getQuoteChar());
			case CAMPUS_NET -> {
				String s = firstField(zeile);
				System.out.println(s);
				split = Stuff.splitLine(s, getSeparator(), getQuoteChar());
			}
			default -> throw new IllegalStateException("unsupported mode " + mode);
		}
		// A line that splits into nothing is reported as it was read, with its line number, e.g.
		// "Z.12: " followed by the line.
		if (split.length == 0) {
			importFehler.add("Z." + zeilenNr + ": " + zeile);
			return;
		}
		String fehler = switch (mode) {
			case DOGFOOD, KLOPS -> storeRow(split, imports);
			case CAMPUS_NET -> fillAnswers(split, imports);
		};
		// null means the row was stored or merged. An empty string means the row held no values
		// and is reported with its line number only. Any other text is shown in bold, followed by
		// the raw line.
		if (fehler != null) {
			importFehler.add("Z." + zeilenNr + ": " + (fehler.isEmpty() ? "" : HtmlTags.wrapBold(fehler + ": ") + zeile));
		}
	}

	/**
	 * Walks the fields by header. "Kurs" picks the course by KVV id, "Lehrperson" picks that
	 * course's lecturer by external id, and "Kursname" is ignored. Any other header is matched
	 * against question descriptions. The course column must come before the lecturer column, and
	 * both must come before the answer columns, or the row is rejected.
	 */
	private String fillAnswers(String[] bewertungen, List<ImportRecord> imports) {
		ImportRecord r = new ImportRecord();
		Course c = null;
		Person p = null;
		boolean append = false;
		for (int i = 0; i < bewertungen.length; i++) {
			String bewertung = bewertungen[i];
			// Blank fields are skipped, so a blank Kurs cell leaves the course null and the row's
			// first answer column then rejects it.
			if (Stuff.isBlank(bewertung)) {
				continue;
			}
			String header = headers[i];
			if (header.equals("Kurs")) {
				for (Course kurs : courses) {
					if (kurs.getKvvId().trim().equals(bewertung.trim())) {
						c = kurs;
						break;
					}
				}
				if (c == null) {
					return "Keine Veranstaltung gefunden für " + bewertung;
				}
			} else if (!header.equals("Kursname")) {
				if (header.equals("Lehrperson")) {
					if (c == null) {
						return header + ": Keine Veranstaltung gefunden";
					}
					for (Person person : c.getAllLecturers()) {
						if (person.getExternalId().equals(bewertung.trim())) {
							p = person;
							break;
						}
					}
					if (p == null) {
						return header + ": Keine Person gefunden für " + bewertung;
					}
					// For a course with several lecturers, a row can join the last record. This
					// happens when that record is for the same course and does not yet hold this
					// lecturer; answers then go there instead of into a new record.
					if (CourseRules.hasMultipleLecturers(c) && !imports.isEmpty()) {
						ImportRecord previousRecord = imports.get(imports.size() - 1);
						if (previousRecord.getCourse().equals(c) && !previousRecord.containsPerson(p)) {
							append = true;
						}
					}
				} else {
					if (c == null) {
						return header + ": Keine Veranstaltung gefunden";
					}
					if (p == null) {
						return header + ": Keine Person gefunden";
					}
					boolean matched = false;
					for (ExportColumn q : questions) {
						String desc = q.describeQuestion();
						// A substring match: the first question whose description contains the
						// header wins, so a short header may also match a longer description.
						if (desc != null && desc.contains(header)) {
							matched = true;
							// While joining, only questions owned by a lecturer are written into
							// the previous record, and the row's other answers are dropped.
							if (append) {
								if (q.getSourceItem().question().isOwnedByLecturer()) {
									q.prepareExport(imports.get(imports.size() - 1), bewertung, c, p);
								}
							} else {
								q.prepareExport(r, bewertung, c, p);
							}
							break;
						}
					}
					if (!matched) {
						return header + ": keine passende Frage gefunden";
					}
				}
			}
		}
		// A joined row adds no record of its own and counts as success.
		if (append) {
			return null;
		}
		if (!r.isEmpty2()) {
			imports.add(r);
			return null;
		} else {
			return "";
		}
	}

	@Override
	public void execute() throws DataException {
		// KLOPS mode deletes the ratings of the first course's evaluation before reading, so the
		// import replaces what was there; courses must not be empty here.
		if (mode == ImportSource.KLOPS) {
			ResetEvaluationAction ra = new ResetEvaluationAction();
			ra.setExam(courses.get(0).getEvaluation());
			ra.setDeleteRatings(true);
			ra.execute();
		}
		try {
			super.execute();
		} finally {
			VoteRepository.setFixedTime(null);
			if (!importIds.isEmpty() && Initializer.isFeatureAllowed(Feature.FORMULA_QUESTION)) {
				CodeplanFunctions.recalculateFormulas(importIds, this);
			}
		}
	}

	@Override
	public boolean isMultiLineRecord() {
		return mode == ImportSource.DOGFOOD;
	}

	/**
	 * Maps fields to question columns by position and ignores fields past the end of the list. The
	 * first non-blank field fixes the course. In KLOPS mode that field is a token that must equal
	 * the KLOPS_TOKEN attribute of exactly one course; no match or two matches reject the row. In
	 * other modes the first course is used.
	 */
	private String storeRow(String[] bewertungen, List<ImportRecord> records) {
		ImportRecord ir = new ImportRecord();
		Course c = null;
		for (int i = 0; i < bewertungen.length; i++) {
			if (i >= questions.size()) {
				break;
			}
			String bewertung = bewertungen[i];
			if (Stuff.isBlank(bewertung)) {
				continue;
			}
			if (c == null) {
				if (mode == ImportSource.KLOPS) {
					String id = bewertung.trim();
					List<Course> list = StreamEx.of(courses).filter(k -> id.equals(k.getExtAtt(EvaluationOption.KLOPS_TOKEN))).toList();
					if (list.size() == 1) {
						c = list.get(0);
						ir.course = c;
					} else {
						return "Keinen eindeutigen Prüfling gefunden für Token: " + id;
					}
				} else {
					c = courses.get(0);
				}
			}
			Person person = null;
			ExportColumn q = questions.get(i);
			QuestionItem2 item = q.getSourceItem();
			if (item != null) {
				if (q instanceof OpenTextQuestion) {
					bewertung = Stuff.cleanText(bewertung);
				}
				// A suffix on the item is read as a person id, so suffix "42" ties the column to
				// person 42; without a suffix the course's lecturer is used. A suffix that is not
				// a number makes parseInt throw NumberFormatException.
				String suffix = item.getSuffix();
				Integer personId = null;
				if (suffix != null) {
					personId = Integer.parseInt(suffix);
					if (!Person.exists(personId)) {
						return "Keine Person " + personId + " gefunden";
					}
				}
				person = personId == null ? c.getLecturer() : Person.getById(personId);
				// When isSkipped returns false, the whole row is rejected with the column's
				// variable name, and the question is logged as well when the item has one.
				if (!q.isSkipped(ir, bewertung, person)) {
					Frage frage = item.question();
					if (frage != null) {
						logger.log(Level.WARNING, "unknown value " + bewertung + " for frage " + frage.getRecordId() + ": " + frage.getLabel(Language.CANONICAL_LANGUAGE));
					}
					return "Antwort " + bewertung + " ungültig für Spalte " + q.getVariableName();
				}
			}
			q.prepareExport(ir, bewertung, c, person);
		}
		// Counts the kept row under its course id, e.g. two kept rows for course 7 give {"7"=2}.
		if (!ir.isEmpty2()) {
			String kurs = String.valueOf(ir.getCourse().getIdChecked());
			Integer integer = counts.get(kurs);
			if (integer == null) {
				integer = 0;
			}
			counts.put(kurs, integer + 1);
			records.add(ir);
			return null;
		} else {
			return "";
		}
	}

	/**
	 * Passes the record id to VoteRepository.setFixedTime before inserting, and execute resets it
	 * afterwards. A record date is saved on the course as its KLOPS begin time. In QuestorPro with
	 * participant-based settings, one anonymous participant is created and its pseudonym is used
	 * as the token.
	 */
	@Override
	protected void importRow(ImportRecord record) {
		Language language = Language.getDefaultLanguage();
		int formatFlag = Initializer.isQuestorPro() ? -3 : 0;
		VoteRepository.setFixedTime(record.getRecordId());
		Date date = record.getDate();
		if (date != null) {
			record.getCourse().setExtAtt(EvaluationOption.KLOPS_BEGIN_TIME, Stuff.formatDate(date));
			record.getCourse().save();
		}
		Participant participant = null;
		AccessToken token = null;
		if (Initializer.isQuestorPro()) {
			Evaluation database = Application.getDatabase();
			List<Course> courseList = List.of(record.getCourse());
			if (database.getSettings().isParticipantBased()) {
				participant = TestDataGenerator.createAnonymousResults(database, 1, courseList).get(0);
				token = participant.getPseudonym();
			}
		}
		importIds.add(VoteRepository.insertVotesWithOptions(record.getRatings(), record.getOptions(), List.of(), participant, token, record.getCourse(), formatFlag, language, false, null, false));
	}

	@Override
	public String getName() {
		return "Rohdaten importieren";
	}

	public void invalidateCaches() {
		// Does nothing until setup has supplied the courses.
		if (courses != null) {
			for (Course course : courses) {
				course.invalidateCaches();
			}
		}
	}

	public Map<String, Integer> getCounts() {
		return counts;
	}

	public int rowCount() {
		// Counts the entries of the inherited errorLines list.
		return errorLines.size();
	}
}
