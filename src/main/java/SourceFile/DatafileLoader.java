/*
 * Loads a survey result archive into a Questionnaire2. The file is unzipped into memory, first
 * through the decrypting cipher and, if that yields no entry, as a plain zip. The version entry
 * picks the concrete DatafileLoader subclass that parses the rest. Its instance methods then read
 * the definitions, raw answers, optional medians, metadata and optional comparison data in that
 * order, sharing a map from item id to item so later entries find the items the definitions built.
 * Subclasses supply readPosition and can override getValueOffset and readOptions. A
 * ProgressMonitor, when given, is advanced through seven steps on the Swing event thread.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

import lombok.SneakyThrows;
import one.util.streamex.StreamEx;

public abstract class DatafileLoader {
	public static final Logger LOGGER = Logger.getLogger(DatafileLoader.class.getName());
	/**
	 * Matches an answer option line of the form "code -- label -- value" with surrounding blanks
	 * allowed. For "  3 -- some label -- 7 ", group 1 is "3", group 2 is "some label" (lazy, so
	 * the blanks before the second "--" are not included) and group 3 is "7". Only the first
	 * column may be negative, which is how -99 refusal options are recognised.
	 */
	private static final Pattern OPTION_LINE_PATTERN = Pattern.compile("^\\s*(-?\\d+)\\s+--\\s+(.*?)\\s+--\\s+(\\d+)\\s*$");

	/**
	 * Equals the value of the last reportProgress call in load, so a monitor whose maximum is set
	 * to this reaches its end when loading finishes.
	 */
	public static int getProgressSteps() {
		return 7;
	}

	/**
	 * Progress runs 1 to 6 across the stages and then jumps to getProgressSteps(). The order of
	 * stages matters: raw data needs definitionMap filled by readDefinitions, medians need the
	 * item list returned by readRawData, and comparison data looks items up in the same map. The
	 * entries definitionen.txt, daten.csv and metadaten.txt are opened without the presence check
	 * that version.txt, mittelwerte.csv and vergleich.csv get.
	 */
	public static Questionnaire2 load(File file, ProgressMonitor monitor) throws DatafileException, DefinitionException, VersionException, IOException {
		Questionnaire2 lectureinfo = new Questionnaire2();
		int progress = 1;
		reportProgress(monitor,
				progress++,
				"Lade und überprüfe Rohdaten"); //$NON-NLS-1$

		// Holds every archive entry fully in memory, keyed by entry name. If a name occurs twice,
		// the later entry's bytes replace the earlier ones.
		HashMap<String, byte[]> files = new HashMap<>();
		ZipInputStream zis = null;
		Cipher cipher;
		try {
			cipher = DesCipher.getDecryptCipher();
		} catch (GeneralSecurityException e) {
			throw new DatafileException(Messages.getString("destille.er.could.not.read.destillefile"), e); //$NON-NLS-1$
		}

		try {
			zis = new ZipInputStream(new CipherInputStream(new FileInputStream(file), cipher));
			ZipEntry entry = zis.getNextEntry();
			// A null first entry from the cipher stream is taken to mean the file is not
			// encrypted. The archive is then reopened from the start without the cipher, and a
			// file that yields no entry either way is rejected.
			if (entry == null) {
				// not encrypted, read the plain archive
				zis = new ZipInputStream(new FileInputStream(file));
				entry = zis.getNextEntry();
				if (entry == null) {
					throw new DatafileException(Messages.getString("destille.er.could.not.read.destillefile")); //$NON-NLS-1$
				}
			}
			while (entry != null) {
				try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
					// Copy buffer of 8192 bytes. Each entry is drained until read returns -1 at
					// the end of that entry, not of the whole archive.
					byte[] array = new byte[32 * 256];
					int count;
					while ((count = zis.read(array, 0, array.length)) != -1) {
						out.write(array, 0, count);
					}
					files.put(entry.getName(), out.toByteArray());
				}
				entry = zis.getNextEntry();
			}
		} finally {
			try {
				if (zis != null) {
					zis.close();
				}
			} catch (IOException e) {
				// Closing the cipher stream can surface a padding failure from finishing
				// decryption. That case is only logged, so the entries already copied into the map
				// are still used, while any other close failure is rethrown.
				if (e.getCause() instanceof BadPaddingException) {
					LOGGER.log(Level.SEVERE, "Ignored BadPaddingException");
				} else {
					throw e;
				}
			}
		}
		reportProgress(monitor,
				progress++,
				"Überprüfe Version"); //$NON-NLS-1$

		byte[] eva = files.get("version.txt"); //$NON-NLS-1$
		int version = 0;
		// Without a version entry the version stays 0, which selects PointRangeReader just like
		// any version other than 1.
		if (eva != null) {
			try (BufferedReader rv = openUtf8Reader(eva)) {
				version = readVersion(rv);
			}
		}

		DatafileLoader loader;
		if (version == 1) {
			loader = new RejectablePointReader();
		} else {
			loader = new PointRangeReader();
		}

		reportProgress(monitor,
				progress++,
				"Lade Fragebogen"); //$NON-NLS-1$

		eva = files.get("definitionen.txt"); //$NON-NLS-1$
		HashMap<String, SurveyItem2> definitionMap = new HashMap<>();
		try (BufferedReader rd = openUtf8Reader(eva)) {
			lectureinfo.setItems(loader.readDefinitions(rd, definitionMap));
		}

		reportProgress(monitor,
				progress++,
				"Lade Ergebnisse"); //$NON-NLS-1$

		List<SurveyItem2> definitionList;
		eva = files.get("daten.csv"); //$NON-NLS-1$
		try (BufferedReader rr = openUtf8Reader(eva)) {
			ResultAggregator evaluator = new ResultAggregator();
			definitionList = loader.readRawData(rr, evaluator, definitionMap);
			lectureinfo.setEvaluator(evaluator);
			lectureinfo.setDataItemCount(definitionList.size());
		}

		eva = files.get("mittelwerte.csv"); //$NON-NLS-1$
		if (eva != null) {
			try (BufferedReader rm = openUtf8Reader(eva)) {
				// readMedians stores each median with setScale on the questions from
				// definitionList, so it must run after readRawData has built that list.
				loader.readMedians(rm, definitionList);
			}
		}

		reportProgress(monitor,
				progress++,
				"Lade Metadaten"); //$NON-NLS-1$

		eva = files.get("metadaten.txt"); //$NON-NLS-1$
		try (BufferedReader mtd = openUtf8Reader(eva)) {
			loader.readMetadata(mtd, lectureinfo);
		}

		reportProgress(monitor,
				progress,
				"Lade Vergleichsgruppendaten"); //$NON-NLS-1$
		eva = files.get("vergleich.csv"); //$NON-NLS-1$
		if (eva != null) {
			try (BufferedReader vgl = openUtf8Reader(eva)) {
				// readComparisonData returns false only when vergleich.csv has no header line. Any
				// other content, even a header with no rows, marks the questionnaire as published.
				lectureinfo.setPublished(loader.readComparisonData(vgl, definitionMap));
			}
		}

		reportProgress(monitor,
				getProgressSteps(),
				"Erzeuge Datenmodell"); //$NON-NLS-1$

		return lectureinfo;
	}

	private static BufferedReader openUtf8Reader(byte[] data) {
		// Same 8192 buffer size as the mark limits used throughout. A mark stays resettable only
		// while fewer than 8192 characters have been read after it, so each mark-read-reset here
		// covers a single line.
		return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data), StandardCharsets.UTF_8), 256 * 32);
	}

	/**
	 * Only the first line is read and must be a plain integer; anything else makes
	 * Integer.parseInt throw NumberFormatException. An empty entry gives version 0, and versions
	 * above 6 raise VersionException carrying the value found and the highest accepted.
	 */
	private static int readVersion(BufferedReader rv) throws VersionException, IOException {
		String line;
		int version = 0;
		line = rv.readLine();
		LOGGER.log(Level.FINE, line);

		if (line != null) {
			version = Integer.parseInt(line);
			if (6 < version) {
				throw new VersionException("Unsupported datafile version", version, 6); //$NON-NLS-1$
			}
		}

		return version;
	}

	/**
	 * After skipping the header, each row is split on ';'. Column 2 holds the question number and
	 * column 1 a suffix. The row is matched to "fr_<col2>", then "fr_<col2>@<col1>", then
	 * "fr_<col2>+<col1>". For example, columns 1 and 2 of "x;4;12;..." try fr_12, fr_12@4 and
	 * fr_12+4. Rows matching none are skipped. Columns 3 to 7 are required, and 8 and 9 are read
	 * together whenever more than eight columns exist.
	 */
	private boolean readComparisonData(BufferedReader vgl, HashMap<String, SurveyItem2> definitionMap) throws IOException {
		String line;
		Question2 lf;
		String[] split;
		line = vgl.readLine();
		if (line == null) {
			LOGGER.log(Level.INFO, "No comparison data found");
			return false;
		}
		LOGGER.log(Level.FINE, line);
		line = vgl.readLine();
		while (line != null) {
			LOGGER.log(Level.FINE, line);
			split = line.split(";");
			lf = (Question2) definitionMap.get("fr_" + split[2]);
			if (lf == null) {
				// try the key with an "@" suffix
				lf = (Question2) definitionMap.get("fr_" + split[2] + "@" + split[1]);
				if (lf == null) {
					// try the key with a "+" suffix
					lf = (Question2) definitionMap.get("fr_" + split[2] + "+" + split[1]);
					if (lf == null) {
						line = vgl.readLine();
						continue;
					}
				}
			}
			lf.setScale(parseFloatOrInfinity(split[3]));
			lf.setHighWeight(parseFloatOrInfinity(split[4]));
			lf.setLowWeight(parseFloatOrInfinity(split[5]));
			double value = parseDoubleOrInfinity(split[6]);
			boolean isPublished = Boolean.parseBoolean(split[7]);
			lf.setComparison(new PValue(value, isPublished));
			if (split.length > 8) {
				lf.setLowerLimit(parseFloatOrInfinity(split[8]));
				lf.setUpperLimit(parseFloatOrInfinity(split[9]));
			}
			line = vgl.readLine();
		}
		return true;
	}

	/**
	 * Accepts the infinity signs used in the file and decimal commas: "3,5" becomes "3.5" and
	 * parses to 3.5f, while "∞" gives positive infinity without parsing.
	 */
	private float parseFloatOrInfinity(final String str) {
		if (str.equals("∞")) {
			return Float.POSITIVE_INFINITY;
		} else if (str.equals("-∞")) {
			return Float.NEGATIVE_INFINITY;
		}

		return Float.parseFloat(str.replaceAll(",", "."));
	}

	private double parseDoubleOrInfinity(final String str) {
		if (str.equals("∞")) {
			return Double.POSITIVE_INFINITY;
		} else if (str.equals("-∞")) {
			return Double.NEGATIVE_INFINITY;
		}

		return Double.parseDouble(str.replaceAll(",", "."));
	}

	/**
	 * A missing or empty first line raises DatafileException. Each line is split on ": " and used
	 * only when this yields exactly two parts, so a value containing ": " or a line without it is
	 * ignored, as are unknown labels. Bad numbers in the count fields are logged and the field is
	 * left unset.
	 */
	private void readMetadata(BufferedReader mtd, Questionnaire2 lectureinfo) throws DatafileException, IOException {
		String line = mtd.readLine();
		if (Stuff.isEmpty(line, true)) {
			throw new DatafileException(Messages.getString("destille.er.could.not.read.coursemetadata")); //$NON-NLS-1$
		}
		while (line != null) {
			// each line has the form "Label: value"
			String[] s = line.split(": ");
			if (2 == s.length) {
				if (s[0].equals("Name")) { //$NON-NLS-1$
					lectureinfo.setTitle(s[1].trim());
				} else if (s[0].equals("Nummer")) { //$NON-NLS-1$
					lectureinfo.setSubtitle(s[1].trim());
				} else if (s[0].equals("Dozent")) { //$NON-NLS-1$
					lectureinfo.setFootnote(s[1].trim());
				} else if (s[0].equals("Vergleichswert")) { //$NON-NLS-1$
					lectureinfo.setNote(s[1].trim());
				} else if (s[0].equals("Typ")) { //$NON-NLS-1$
					lectureinfo.setCourse("qp".equals(s[1].trim())); //$NON-NLS-1$
				} else if (s[0].equals("QPMode")) { //$NON-NLS-1$
					lectureinfo.setKind(s[1].trim());
				} else if (s[0].equals("DateQTextDay")) { //$NON-NLS-1$
					// These two keys set static defaults on Questionnaire2, so they affect every
					// questionnaire, not just the one being loaded.
					Questionnaire2.setDefaultTitle(s[1].trim());
				} else if (s[0].equals("DateQTextMonth")) { //$NON-NLS-1$
					Questionnaire2.setDefaultSubtitle(s[1].trim());
				} else if (s[0].equals("VACount")) { //$NON-NLS-1$
					try {
						lectureinfo.setSequence(Integer.parseInt(s[1].trim()));
					} catch (NumberFormatException e) {
						LOGGER.log(Level.SEVERE, "", e);
					}
				} else if (s[0].equals("ConsolidateMode")) { //$NON-NLS-1$
					lectureinfo.setLabel(s[1].trim());
				} else if (s[0].equals("Online")) { //$NON-NLS-1$
					try {
						lectureinfo.setHighCount(Integer.parseInt(s[1].trim()));
					} catch (NumberFormatException e) {
						LOGGER.log(Level.SEVERE, "", e);
					}
				} else if (s[0].equals("Paper")) { //$NON-NLS-1$
					try {
						lectureinfo.setLowCount(Integer.parseInt(s[1].trim()));
					} catch (NumberFormatException e) {
						LOGGER.log(Level.SEVERE, "", e);
					}
				} else if (s[0].equals("Pending")) { //$NON-NLS-1$
					try {
						lectureinfo.setTotal(Integer.parseInt(s[1].trim()));
					} catch (NumberFormatException e) {
						LOGGER.log(Level.SEVERE, "", e);
					}
				}
			}
			line = mtd.readLine();
		}
		// The caller's try-with-resources closes the same reader again, which BufferedReader
		// permits.
		mtd.close();
	}

	/**
	 * Reads item blocks. Each block is a header line "fr_<n> -- text" (optionally fr_<n>@<m> or
	 * fr_<n>+<m>) or "fr_<n>_<k>_text", followed by a "Typ: ..." line and type-specific lines.
	 * Lines outside a block are skipped. Items go to the returned list in file order, and text,
	 * free-text and question items are also put into definitionMap under their id.
	 */
	private List<SurveyItem2> readDefinitions(BufferedReader rd, HashMap<String, SurveyItem2> definitionMap) throws DefinitionException, IOException {
		LOGGER.log(Level.FINE, "Reading definitionen.csv");
		boolean hasWeights = false;
		List<SurveyItem2> definitions = new ArrayList<>();
		Pattern listItemHeadPattern = Pattern.compile("^\\s*(fr_\\d+(?:[+@]\\d+)?)\\s*--\\s*(.*):?\\s*$"); //$NON-NLS-1$
		Pattern otherAnswerPattern = Pattern.compile("^\\s*(fr_(\\d+)_(\\d+)_text$)");
		Matcher listItemHeadMatcher;
		Matcher otherAnswerMatcher;
		String id = null;
		String text;
		Question2 question;
		SurveyItem2 lfd = null;
		String line = rd.readLine();
		LOGGER.log(Level.FINE, line);

		while (line != null) {
			// Reset per line so that a line that is not a block header, or a skipped or unknown
			// type, leads to the plain read-next-line path below.
			lfd = null;
			listItemHeadMatcher = listItemHeadPattern.matcher(line);
			otherAnswerMatcher = otherAnswerPattern.matcher(line);
			if (listItemHeadMatcher.matches() || otherAnswerMatcher.matches()) {
				// Only a scaled question without labels sets this to true, and it is cleared at
				// every header so it never leaks into the next item.
				hasWeights = false;

				if (listItemHeadMatcher.matches()) {
					id = listItemHeadMatcher.group(1);
					text = listItemHeadMatcher.group(2);
				} else {
					id = otherAnswerMatcher.group(1);
					// A comment block for an "other" answer has one extra line before its type
					// line. Both are consumed, and the type line is not inspected because the
					// other-answer check below comes first. Question fr_<n> must already be in
					// definitionMap. Group 3 is 1-based, so fr_5_2_text labels answer index 1 of
					// fr_5.
					rd.readLine(); // skip the next line
					question = (Question2) definitionMap.get("fr_" + otherAnswerMatcher.group(2));
					String answer = question.getAnswers().get(Integer.parseInt(otherAnswerMatcher.group(3)) - 1);
					text = "Kommentare für die Sonstige Antwort \"" + answer + "\" zu: " + question.getText();
				}
				question = new Question2(id);

				text = text.trim();
				// One trailing colon is dropped from the header text, which the header pattern
				// itself leaves in place.
				if (text.endsWith(":")) {
					text = text.substring(0, text.length() - 1);
				}
				text = Stuff.normalize(text);
				line = rd.readLine();
				LOGGER.log(Level.FINE, line);
				if (otherAnswerMatcher.matches() || line.startsWith("Typ: Offene Frage")) {
					lfd = new FreeTextQuestion2(text);
				} else if (line.startsWith("Typ: Unterüberschrift")) {
					lfd = new TextItem(text, TextLevel.SECOND_LEVEL_HEADING);
				} else if (line.startsWith("Typ: Überschrift")) {
					lfd = new TextItem(text, TextLevel.FIRST_LEVEL_HEADING);
				} else if (line.startsWith("Typ: Erläuterung")) {
					lfd = new TextItem(text, TextLevel.NORMAL_TEXT);
				} else if (line.startsWith("Typ: Bild")) {
					// images are skipped
					line = rd.readLine();
					LOGGER.log(Level.FINE, line);
					continue;
				} else if (line.startsWith("Typ: Skalierte Frage")) {
					lfd = question;
					question.setType(QuestionType4.SCALED_QUESTION);
					question.setText(text);
					// Peeks at the first line after the type. If it has the form "1 -- x -- 1", it
					// is already an answer option, so it is pushed back for readOptions and the
					// question has no label lines. Otherwise two label lines and an optimum line
					// follow.
					rd.mark(256 * 32);
					line = rd.readLine();
					LOGGER.log(Level.FINE, line);
					int pos = line.indexOf('"');
					if (line.startsWith("1 -- ") && line.endsWith(" -- 1")) {
						// no labels
						LOGGER.log(Level.FINE, "pushing back the last line");
						rd.reset();
						hasWeights = true;
					} else {
						// The label runs from just after the first double quote to the character
						// before the last one, so a line such as x "abc" yields abc. The line is
						// assumed to end with the closing quote.
						question.setMinLabel(line.substring(pos + 1, line.length() - 1));
						line = rd.readLine();
						LOGGER.log(Level.FINE, line);
						pos = line.indexOf('"');
						question.setMaxLabel(line.substring(pos + 1, line.length() - 1));
						line = rd.readLine();
						LOGGER.log(Level.FINE, line);
						if (line.endsWith("Links")) { //$NON-NLS-1$
							question.setOptimum(Optimum.OPTIMUM_LEFT);
						} else if (line.endsWith("Mitte")) { //$NON-NLS-1$
							question.setOptimum(Optimum.OPTIMUM_CENTER);
						} else if (line.endsWith("Rechts")) { //$NON-NLS-1$
							question.setOptimum(Optimum.OPTIMUM_RIGHT);
						} else {
							throw new DefinitionException("encountered unknown optimum position definition: " + line); //$NON-NLS-1$
						}
					}
				} else if (line.startsWith("Typ: Multiple-Choice Frage, Mehrfachauswahl")) { //$NON-NLS-1$
					lfd = question;
					question.setType(QuestionType4.MULTIPLE_CHOICE_QUESTION);
					question.setText(text);
					question.setColumns(readWeightMultiplier(rd));
				} else if (line.startsWith("Typ: Multiple-Choice Frage")) { //$NON-NLS-1$
					lfd = question;
					question.setType(QuestionType4.SINGLE_CHOICE_QUESTION);
					question.setText(text);
					question.setColumns(readWeightMultiplier(rd));
				} else if (line.startsWith("Typ: Zahlenwertfrage")) {
					lfd = question;
					question.setType(QuestionType4.NUMERIC_QUESTION);
					question.setText(text);
					// Columns -1 keeps the later default of 1 or 10 from being applied, because
					// that only replaces a value of 0.
					if (line.contains("ohne MW")) {
						question.setColumns(-1);
					}
					// The subclass reads the position lines; x becomes the sort order and y the
					// second position.
					Point pos2 = readPosition(question, rd);
					question.setSortOrder(pos2.x);
					question.setPosition2(pos2.y);
					readRefusalFlag(question, rd);
				} else if (line.startsWith("Typ: Formatierte Zahlenwertfrage")) {
					lfd = question;
					question.setType(QuestionType4.NUMERIC_QUESTION);
					question.setText(text);
					readNumberQuestionFormat(question, rd);
					Point pos2 = readPosition(question, rd);
					question.setSortOrder(pos2.x);
					question.setPosition2(pos2.y);
					readRefusalFlag(question, rd);
				} else if (line.startsWith("Typ: Datumsfrage")) {
					lfd = question;
					question.setType(QuestionType4.DATE_QUESTION);
					question.setText(text);
					readDateQuestionFormat(question, rd);
					readDateQuestionMinMax(question, rd);
					readRefusalFlag(question, rd);
				} else { /* unknown type */
					LOGGER.log(Level.WARNING, "didn't load metadata for unknown item type: " + line); //$NON-NLS-1$
				}
			}

			// Non-header lines, images and unknown types end up here and add nothing to the
			// result.
			if (null == lfd) {
				line = rd.readLine();
				LOGGER.log(Level.FINE, line);
				continue;
			}

			definitions.add(lfd);
			if (lfd.isTextItem() || lfd.isFreeText()) {
				definitionMap.put(id, lfd);
			}
			if (lfd.isQuestion()) {
				question = (Question2) lfd;
				List<String> items = new ArrayList<>();
				List<Integer> itemValues = new ArrayList<>();
				if (question.isNumeric()) {
					// create integer answers
					int min = question.getMin();
					int max = question.getMax();
					for (int i = 0; i < max - min + 1; i++) {
						items.add("" + (min + i));
						itemValues.add(min + i);
					}
				} else if (question.isDate()) {
					LocalDate start = DateUtils2.toLocalDate(question.getStartDate());
					LocalDate end = DateUtils2.toLocalDate(question.getEndDate());
					String format = question.getFormat();
					// A format containing "TT" steps by day, otherwise by month. Values are
					// offsets from the start, so a range three days apart yields four answers with
					// values 0 to 3, each labelled with its date in the question's format.
					boolean day = format.contains("TT");
					int days;
					if (day) {
						days = DateUtils2.daysBetween(start, end);
					} else {
						days = DateUtils2.monthsBetween(start, end);
					}
					LocalDate current = start;
					for (int i = 0; i <= days; i++) {
						itemValues.add(i);
						items.add(DateUtils2.formatDate(format, DateUtils2.toDate(current)));
						if (day) {
							current = current.plus(1, ChronoUnit.DAYS);
						} else {
							current = current.plus(1, ChronoUnit.MONTHS);
						}
					}
				} else {
					line = rd.readLine();
					LOGGER.log(Level.FINE, line);
					// Choice and scaled questions take their answers from the option lines that
					// follow. For scaled questions without labels, the first option line is the
					// one pushed back by the reset above.
					ValueLabelPair options = readOptions(line, rd);
					// After unlabelled scale options, an optional blank line, an optional
					// "Optimalwert: " line and an optional -99 option line may follow. Each mark
					// is placed after the line just consumed, so a failed check resets only to the
					// line after the last accepted one.
					if (hasWeights) {
						rd.mark(256 * 32);
						line = rd.readLine();
						if (line != null) {
							// possibly an empty line following the answer options
							if (line.trim().isEmpty()) {
								rd.mark(256 * 32);
								line = rd.readLine();
							}
							if (line != null) {
								LOGGER.log(Level.FINE, line);
								if (line.startsWith("Optimalwert: ")) { //$NON-NLS-1$
									if (line.endsWith("Links")) { //$NON-NLS-1$
										question.setOptimum(Optimum.OPTIMUM_LEFT);
									} else if (line.endsWith("Mitte")) { //$NON-NLS-1$
										question.setOptimum(Optimum.OPTIMUM_CENTER);
									} else if (line.endsWith("Rechts")) { //$NON-NLS-1$
										question.setOptimum(Optimum.OPTIMUM_RIGHT);
									} else {
										throw new DefinitionException("encountered unknown optimum position definition: " + line); //$NON-NLS-1$
									}
									rd.mark(256 * 32);
									line = rd.readLine();
								}
								// refusal answer
								if (line != null) {
									otherAnswerMatcher = OPTION_LINE_PATTERN.matcher(line);
									if (otherAnswerMatcher.matches() && otherAnswerMatcher.group(1).equals(Integer.toString(-99))) {
										options.names.add("refuse");
										options.values.add(-99);
									} else {
										rd.reset();
									}
								}
							}
						}
					}
					// The -99 option is not kept among the answers; it only sets the hidden flag.
					// This also applies to a -99 option read directly by readOptions, not just to
					// the one added above.
					if (!options.values.isEmpty() && options.values.get(options.values.size() - 1) == -99) {
						// a trailing -99 option marks a refusal answer
						question.setHidden2(true);
						options.names.remove(options.names.size() - 1);
						options.values.remove(options.values.size() - 1);
					}
					items = options.names;
					itemValues = options.values;
				}

				question.setAnswers(items);
				question.setAnswerValues(itemValues.toArray(new Integer[0]));
				// Zero means no column count came from a Scalefactor line or the numeric "ohne MW"
				// marker. Values running 10 to 20 give min(10, 20) = 10 and ten columns, while 10
				// down to 1 gives min 1 and stays at one column.
				if (question.getColumns() == 0) {
					question.setColumns(1);
					// scales whose lower end is 10 get ten columns
					if (!itemValues.isEmpty() && Math.min(itemValues.get(0), itemValues.get(itemValues.size() - 1)) == 10) {
						question.setColumns(10);
					}
				}
				// Written after the text/free-text put above, so the map always holds the
				// Question2 for question ids.
				definitionMap.put(id, question);
			}
			line = rd.readLine();
			LOGGER.log(Level.FINE, line);
		}
		return definitions;
	}

	/**
	 * The format line is mandatory and consumed without a mark; any other line raises
	 * IllegalStateException.
	 */
	private void readDateQuestionFormat(Question2 lf, final BufferedReader rd) throws IOException {
		final String line = rd.readLine();
		if (line.startsWith("Formatierung: ")) {
			LOGGER.log(Level.FINE, "readDateQuestionFormat, line: " + line);
			lf.setFormat(line.replaceFirst("Formatierung: ", ""));
		} else {
			throw new IllegalStateException("date format missing for date question in definitionen.csv");
		}
	}

	private void readNumberQuestionFormat(Question2 lf, final BufferedReader rd) throws IOException {
		final String line = rd.readLine();
		if (line.startsWith("Formatierung: ")) {
			LOGGER.log(Level.FINE, "readNumberQuestionFormat, line: " + line);
			lf.setPattern(line.replaceFirst("Formatierung: ", ""));
		} else {
			throw new IllegalStateException("number format missing for formatted number question in definitionen.csv");
		}
	}

	/**
	 * Each bound line is optional. When absent, the range is left open on that side using
	 * DateUtils2's min or max date, and the line read is pushed back for the next reader.
	 */
	private void readDateQuestionMinMax(Question2 lf, final BufferedReader rd) throws IOException {
		rd.mark(256 * 32);
		String line = rd.readLine();
		if (line.startsWith("Minimum: ")) {
			LOGGER.log(Level.FINE, "readDateQuestionMinMax, line: " + line);
			lf.setStartDate(Stuff.parseDate(line.replaceFirst("Minimum: ", "")));
		} else {
			lf.setStartDate(DateUtils2.toDate(DateUtils2.getMinDate()));
			rd.reset();
		}
		rd.mark(256 * 32);
		line = rd.readLine();
		if (line.startsWith("Maximum: ")) {
			LOGGER.log(Level.FINE, "readDateQuestionMinMax, line: " + line);
			lf.setEndDate(Stuff.parseDate(line.replaceFirst("Maximum: ", "")));
		} else {
			lf.setEndDate(DateUtils2.toDate(DateUtils2.getMaxDate()));
			rd.reset();
		}
	}

	/**
	 * Only the presence of the line matters; the text after the label is not read.
	 */
	private void readRefusalFlag(Question2 lf, final BufferedReader rd) throws IOException {
		rd.mark(256 * 32);
		final String line = rd.readLine();
		if (line != null && line.startsWith("Verweigerungsantwort: ")) {
			LOGGER.log(Level.FINE, "readNumberOrDateQuestionRefuse, line: " + line);
			lf.setHidden2(true);
		} else {
			rd.reset();
		}
	}

	/**
	 * Added in readRawData to each numeric single answer that ResultAggregator accepts as valid;
	 * the default adds nothing.
	 */
	int getValueOffset(Question2 question) {
		return 0;
	}

	/**
	 * Collects consecutive option lines into parallel label and value lists. The value comes from
	 * the third column, except that a first column of -99 forces -99. The first non-matching line
	 * is pushed back via the mark set before reading it. If the given line itself does not match,
	 * the reader is reset to the last mark set on it. At end of stream nothing is pushed back.
	 */
	ValueLabelPair readOptions(final String line, final BufferedReader rd) throws IOException {
		Matcher answerLineMatcher;
		String titem;
		List<String> items = new ArrayList<>();
		String nextLine;
		Integer itemvalue;
		List<Integer> itemValues = new ArrayList<>();
		if (line != null) {
			nextLine = line;
		} else {
			rd.mark(256 * 32);
			nextLine = rd.readLine();
		}

		if (nextLine == null) {
			return new ValueLabelPair(items, itemValues);
		}
		answerLineMatcher = OPTION_LINE_PATTERN.matcher(nextLine);
		while (answerLineMatcher.matches()) {
			titem = answerLineMatcher.group(2);
			itemvalue = Integer.valueOf(answerLineMatcher.group(3));
			items.add(titem);
			// -99 in the first column marks the refusal option
			if (answerLineMatcher.group(1).equals(Integer.toString(-99))) {
				itemvalue = -99;
			}
			itemValues.add(itemvalue);
			rd.mark(256 * 32);
			nextLine = rd.readLine();
			LOGGER.log(Level.FINE, nextLine);
			if (nextLine == null) {
				break;
			}
			answerLineMatcher = OPTION_LINE_PATTERN.matcher(nextLine);
		}
		if (!answerLineMatcher.matches()) {
			rd.reset();
		}
		return new ValueLabelPair(items, itemValues);
	}

	abstract Point readPosition(Question2 lf, BufferedReader rd) throws IOException;

	/**
	 * An optional "Scalefactor: " line sets the column count, with an unparsable value falling
	 * back to 1. Without the line, 0 is returned and the reader is reset, which lets
	 * readDefinitions pick its default of 1 or 10.
	 */
	private int readWeightMultiplier(final BufferedReader rd) throws IOException {
		int multiplier = 0;
		rd.mark(256 * 32);
		final String line = rd.readLine();
		if (line != null && line.startsWith("Scalefactor: ")) {
			LOGGER.log(Level.FINE, "readMcWeightMultiplier, line: " + line);
			multiplier = Objects.requireNonNullElse(Stuff.parseInteger(line.replaceFirst("Scalefactor: ", "")), 1);
		} else {
			rd.reset();
		}
		return multiplier;
	}

	/**
	 * SneakyThrows lets the checked DatafileException and IOException escape although the method
	 * declares neither.
	 */
	@SneakyThrows
	private void readMedians(BufferedReader rm, List<SurveyItem2> definitionList) {
		String line;
		int column;
		Question2 currentDefinition;
		LOGGER.log(Level.FINE, "read medians");
		line = rm.readLine(); // first line is skipped
		LOGGER.log(Level.FINE, line);
		line = rm.readLine();
		if (Stuff.isEmpty(line, true)) {
			throw new DatafileException(Messages.getString("destille.er.could.not.read.median")); //$NON-NLS-1$
		}
		// String.split drops trailing empty strings, so "1,5;;" would give one field. Appending
		// "0" yields "1,5;;0", three fields, keeping the column count aligned with the questions.
		if (line.endsWith(";")) { //$NON-NLS-1$
			line += "0"; //$NON-NLS-1$
		}
		LOGGER.log(Level.FINE, line);
		final String[] medians = line.split(";"); //$NON-NLS-1$
		int definitionCount = (int) StreamEx.of(definitionList)
				.filter(def -> !def.isTextItem() && !def.isFreeText())
				.count();
		// Medians are aligned to the right end of the line: with five fields and three questions,
		// reading starts at field 2, so leading extra columns are skipped. Text and free-text
		// items take no column.
		column = medians.length - definitionCount;
		for (SurveyItem2 definition : definitionList) {
			if (definition.isTextItem() || definition.isFreeText()) {
				continue;
			}
			currentDefinition = (Question2) definition;
			final String temp = medians[column++].trim();
			if (temp.trim().isEmpty()) {
				// an empty median is stored as 0
				currentDefinition.setScale(0);
			} else {
				currentDefinition.setScale(Float.parseFloat(temp.replaceAll(",", ".")));
			}
		}
	}

	/**
	 * The header row maps columns to items, and each following row becomes one AnswerStore.
	 * Columns before the first id-like header are skipped. Example ids: fr_7_3 becomes fr_7;
	 * fr_7_3@2 becomes fr_7@2; fr_7@2_3 and fr_7_-99 are split at the last underscore; fr_7 and
	 * fr_7@2 map directly; fr_5_2_text names a comment item.
	 */
	private List<SurveyItem2> readRawData(BufferedReader rr, ResultAggregator eva, HashMap<String, SurveyItem2> definitionMap) throws DatafileException, DefinitionException, IOException {
		LOGGER.log(Level.FINE, "Reading daten.csv");
		List<AnswerStore> studentDataList = new ArrayList<>();
		List<SurveyItem2> surveyItems = new ArrayList<>();
		String line;
		String[] data;
		final String[] definitions;
		int offset;
		line = rr.readLine();
		if (Stuff.isEmpty(line, true)) {
			throw new DatafileException(Messages.getString("destille.er.could.not.read.rawdata")); //$NON-NLS-1$
		}
		LOGGER.log(Level.FINE, line);
		definitions = line.split(";"); //$NON-NLS-1$
		int lineNumber = 0;
		final Pattern nameplainPattern = Pattern.compile("^fr_\\d+(?:[+@]\\d+)?$");
		final Pattern namemultiPattern = Pattern.compile("^fr_\\d+(?:[+@]\\d+)?_-?\\d+$");
		final Pattern nameplainWithPrefixPattern = Pattern.compile("^(fr_\\d+)_\\d+([+@]\\d+)?$");
		final Pattern nameplainText = Pattern.compile("^(fr_\\d+_\\d+_text)$");
		Matcher nameplainWithPrefixMatcher;
		// Stops at the first header matching any of the four id forms; the loop body is empty on
		// purpose.
		for (offset = 0; !nameplainWithPrefixPattern
				.matcher(definitions[offset])
				.matches() && !namemultiPattern.matcher(definitions[offset]).matches() && !nameplainPattern
						.matcher(definitions[offset])
						.matches() && !nameplainText.matcher(definitions[offset]).matches(); offset++) {
			// skip leading columns that are no question ids
		}
		for (int index = offset; index < definitions.length; index++) {
			nameplainWithPrefixMatcher = nameplainWithPrefixPattern.matcher(definitions[index]);
			final boolean plainWithPrefix = nameplainWithPrefixMatcher.matches();
			final Matcher multiMatcher = namemultiPattern.matcher(definitions[index]);
			final boolean multi = multiMatcher.matches();
			// The prefixed form is tested first because a name like fr_7_3 matches both patterns.
			// Either way, only the first column of a question adds it, so one item can span
			// several columns.
			if (plainWithPrefix || multi) {
				final String id;
				if (plainWithPrefix) {
					id = nameplainWithPrefixMatcher.replaceFirst("$1$2");
				} else {
					id = definitions[index].substring(0, definitions[index].lastIndexOf('_'));
				}
				final Question2 definition = (Question2) definitionMap.get(id);
				if (!surveyItems.contains(definition)) {
					surveyItems.add(definition);
					// The position is the item's index in the returned list, not its column index.
					definition.setPosition(surveyItems.indexOf(definition));
					definitionMap.put(id, definition);
				}
			} else if (nameplainPattern.matcher(definitions[index]).matches()) {
				final SurveyItem2 lf = definitionMap.get(definitions[index]);
				surveyItems.add(lf);
				lf.setPosition(surveyItems.indexOf(lf));
				definitionMap.put(definitions[index], lf);
			} else if (nameplainText.matcher(definitions[index]).matches()) {
				final SurveyItem2 lf = definitionMap.get(definitions[index]);
				surveyItems.add(lf);
				lf.setPosition(surveyItems.indexOf(lf));
			} else {
				throw new DefinitionException("unknown id string pattern " + definitions[index]);
			}
		}
		line = rr.readLine();
		LOGGER.log(Level.FINE, line);
		int off;
		while (line != null) {
			lineNumber++;
			data = Stuff.split(line, ';', '"');
			if (data.length == 0) {
				data = new String[] { "" }; // an empty line still yields one empty column
			}
			// The column cursor restarts at the first id column for each row and advances by the
			// columns each item occupies, matching the header walk above.
			off = offset;
			int temp;
			AnswerStore studentData = new AnswerStore();
			for (SurveyItem2 definition : surveyItems) {
				if (definition.isTextItem() || definition.isFreeText()) {
					String s = Stuff.normalize(data[off]);
					if (definition.isFreeText()) {
						studentData.putTextAnswer((FreeTextQuestion2) definition, s);
					}
					off++;
				} else if (definition.isQuestion()) {
					Question2 lf = (Question2) definition;
					if (lf.getType() == QuestionType4.MULTIPLE_CHOICE_QUESTION) {
						int length = lf.getAnswerCount();
						int pos = -1;
						// A question with a refusal option has one more column after its answers.
						// Any nonzero value there becomes -99.
						if (lf.isHidden2()) {
							pos = length;
							length++;
						}
						List<Integer> temps = new ArrayList<>(length);
						// Each answer column gives one entry. Empty or 0 becomes -42, other values
						// are kept. For three answers plus refusal, "1;;0;1" gives [1, -42, -42,
						// -99].
						for (int j = 0; j < length; j++) {
							Integer t = Stuff.parseInteger(data[off]);
							if (t == null || t == 0) {
								t = -42;
							} else if (j == pos) {
								t = -99;
							}
							temps.add(t);
							off++;
						}
						studentData.putMultiAnswer(lf, temps);
					} else {
						String value = data[off];
						if (Stuff.isEmpty(value, true)) {
							temp = -42;
						} else if (lf.isScaled()) {
							try {
								// Scaled answers may be fractional and are rounded: "2.6" gives 3.
								// A value with a decimal comma fails to parse and ends loading
								// with IllegalStateException.
								temp = Math.round(Float.parseFloat(value));
							} catch (NumberFormatException e) {
								throw new IllegalStateException("Numberformat is wrong");
							}
						} else {
							temp = Integer.parseInt(value);
						}
						// The offset applies only to numeric questions and accepted values. A 0 is
						// turned into -42 only when that first branch is not taken.
						if (ResultAggregator.isValidAnswer(temp) && (lf.isNumeric())) {
							temp += getValueOffset(lf);
						} else if (temp == 0) {
							temp = -42;
						}
						off++;
						studentData.putSingleAnswer(lf, temp);
					}
				}
			}
			studentDataList.add(studentData);
			line = rr.readLine();
			LOGGER.log(Level.FINE, line);
		}
		// lineNumber counts the data rows after the header, including empty ones.
		eva.initialize(studentDataList, surveyItems.size(), lineNumber);
		return surveyItems;
	}

	/**
	 * Does nothing without a monitor. invokeAndWait blocks until the event thread has applied the
	 * note and value, so it cannot be called from the event thread itself. Interruption or a
	 * failure in the update is logged, not rethrown.
	 */
	private static void reportProgress(ProgressMonitor progress, final int progressCheckVersion, final String note) {
		if (progress != null) {
			try {
				SwingUtilities.invokeAndWait(() -> {
					progress.setNote(note);
					progress.setProgress(progressCheckVersion);
				});
			} catch (InterruptedException | InvocationTargetException e) {
				LOGGER.log(Level.SEVERE, "", e);
			}
		}
	}

}
