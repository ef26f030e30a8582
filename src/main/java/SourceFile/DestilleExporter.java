/*
 * Builds an encrypted zip archive for the Daten-Destille export from a list of courses. configure
 * stores the settings, and it must run before exportFiles, which rejects a null file name and null
 * or empty courses. exportFiles derives the export columns from the question catalogs according to
 * the consolidation mode and appends participant columns. It then streams four zip entries through
 * a cipher stream into the target file: definitions, metadata, the data CSV and a version entry.
 * On IO or security errors the partial file is deleted. createExport turns stored settings into
 * either this exporter (one file) or a PlausibilityExportAction (one file per course).
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

import lombok.SneakyThrows;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DestilleExporter extends AbstractRawDataExport {

	/**
	 * Chosen free-text mode; exportFiles turns it into exportAllFreetexts and also passes it to
	 * every QuestionExportFilter.
	 */
	private PublicExportMode exportMode;
	private FakeFtExportMode fakeFtMode;

	private String fileName;

	/**
	 * When true, exportFiles adds no participant columns at all, not even the group choice column
	 * for anonymous groups.
	 */
	private boolean suppressCounts;

	private String projectName;

	private List<FragenkatalogQuestionCatalog> filters;

	/**
	 * Decides in exportFiles how common questions are merged and is written to the metadata by its
	 * database id; a null value makes the switch in exportFiles throw.
	 */
	private ConsolidationMode consolidateMode;

	/** Whether all free texts are exported, see {@link PublicExportMode#EXPORT_ALL}. */
	private boolean exportAllFreetexts;

	/** Whether other answers are exported as free texts, see {@link FakeFtExportMode#EXPORT_AS_FAKE_FT}. */
	private boolean exportAsFakeFreetext;

	private static final Logger logger = Logger.getLogger(DestilleExporter.class.getName());

	@Override
	protected AuditEventType getExportType() {
		return AuditEventType.DATEN_DESTILLE;
	}

	@Override
	protected TextFormatter createPrimaryFormatter() {
		return new PlainCsvEscaper();
	}

	@Override
	protected void ensureCharset() {
		this.charset = StandardCharsets.UTF_8;
	}

	/**
	 * Always true, and exportFiles encrypts through DesCipher without consulting this method.
	 */
	protected boolean isEncrypted() {
		return true;
	}

	/**
	 * Checked exceptions thrown here, such as the ImportException rethrown at the end, pass
	 * through undeclared because of Lombok's SneakyThrows.
	 */
	@Override
	@SneakyThrows
	void exportFiles() {
		boolean hasCommonQuestion = false;

		fireProgress(-1, "Daten-Destille-Datei exportieren", "Lade Daten"); //$NON-NLS-1$ //$NON-NLS-2$

		// Preconditions: at least one course and a file name, both normally set through configure.
		if (this.courses == null || this.courses.isEmpty()) {
			throw new IllegalArgumentException("Keine geeigneten " + Course.getTermNamePlural()   //$NON-NLS-1$
					                                  + " vorhanden."); //$NON-NLS-1$
		}

		if (this.fileName == null) {
			throw new IllegalArgumentException("Kein Dateiname.");   //$NON-NLS-1$
		}


		ConsolidationMode consolidateMode = this.consolidateMode;

		// The first course's evaluation stands for all courses; it supplies languages, participant
		// type, groups and metadata.
		Evaluation qr = this.courses.get(0).getEvaluation();

		// Questions shared by all courses under this consolidation mode; if any exist, raw data
		// collection later treats them as common.
		List<FragenkatalogQuestionCatalog> common = RawDataExport.commonFilters(this.courses, qr, consolidateMode);

		if (!common.isEmpty()) {
			hasCommonQuestion = true;
		}

		TextFormatter primFormat = getPrimaryFormatter();

		TextFormatter secFormat = getSecondaryFormatter();

		List<ExportColumn> columns = new ArrayList<>();

		// Language columns appear only when the evaluation has several languages and the courses'
		// groups together use at least two. For example, groups covering en and de give two
		// columns numbered 1 and 2 in the TreeSet's sorted order.
		if (qr.getLanguages().size() > 1) {
			// nur bei mehrsprachigen Evaluationen
			SortedSet<Language> allLanguages = new TreeSet<>();
			// pruefen ob es mehr als eine Sprachgruppe gibt

			for (Course c : this.courses) {
				allLanguages.addAll(c.getLanguagesInGroups());
			}

			if (allLanguages.size() > 1) {
				int index = 1;
				for (Language l : allLanguages) {
					columns.add(new LanguageChoiceQuestion(primFormat, l, index++));
				}
			}
		}

		// Both flags are derived here on each export rather than in configure, so they always
		// match the current modes.
		this.exportAllFreetexts = this.exportMode == PublicExportMode.EXPORT_ALL;

		this.exportAsFakeFreetext = this.fakeFtMode == FakeFtExportMode.EXPORT_AS_FAKE_FT;

		// je nach Modus: common mischen oder nicht mischen
		int storageNo = 0;
		switch (consolidateMode) {
		case PARTICIPANT :
		case PERSON_CODE : {

			// Passing no course builds one filter shared by the common questions and every course.
			QuestionExportFilter filter = new QuestionExportFilter(false, null, null, null, null, this.filters, this.exportMode);

			// falls common vorhanden: Heading erzeugen und columns ableiten.
			if (!common.isEmpty()) {
				columns.add(new HeadingItem(primFormat, QuestionItem2.createTitleText("Gemeinsame Fragen"), false)); //$NON-NLS-1$

				boolean separateMatrixColumn = false;
				// Common questions take storage suffix "0", so the courses then start at "1".
				// Without common questions, the first course takes "0".
				addQuestionColumns(RawDataExportTask.questionsFor(common, filter, CANONICAL_LANGUAGE), primFormat, secFormat, "",   //$NON-NLS-1$
						String.valueOf(storageNo++), true, this.exportAllFreetexts, this.exportAsFakeFreetext, separateMatrixColumn,
						columns, null);
			}
			for (Course lp : this.courses) {

				CourseCsvEscaper tf = new CourseCsvEscaper(lp);

				// The course's own questions, without those already exported as common.
				List<QuestionItem2> remaining = RawDataExportTask.questionsForCourse(lp, common, filter, CANONICAL_LANGUAGE);

				// wenn fuer eine Veranstaltung keine Fragen uebrig bleiben,
				// wird fuer sie nichts exportiert.
				if (remaining.isEmpty()) {
					// The suffix counter is not advanced for a skipped course, so suffixes stay
					// consecutive across exported courses only.
					continue;
				}

				// bei mehreren Veranstaltungen Heading erzeugen
				if (this.courses.size() > 1) {
					columns.add(new HeadingItem(tf, QuestionItem2.createTitleText(lp.getDisplayName()), false));
				}
				boolean separateMatrixColumn = false;
				addQuestionColumns(remaining, tf, secFormat, "", String.valueOf(storageNo), true, //$NON-NLS-1$
						this.exportAllFreetexts, this.exportAsFakeFreetext, separateMatrixColumn, columns, null);
				storageNo++;
			}
			// Course option columns go last; the participant heading logic below looks for this
			// trailing run.
			addGroupEntries(qr, columns);
		}

		break;

		case NONE : {
			hasCommonQuestion = false;
			// With equal filters across courses, only the first course's questionnaire defines the
			// columns, with empty prefix and suffix and no per-course headings. The break leaves
			// the switch.
			if (RawDataExport.haveSameFilters(this.courses)) {
				QuestionExportFilter filter = new QuestionExportFilter(false, null, null, null, null, this.filters, this.exportMode);
				boolean separateMatrixColumn = false;

				Course lp = this.courses.get(0);

				QuestionnaireModel ql = new QuestionnaireModel(lp.getData(), filter, CANONICAL_LANGUAGE);

				List<QuestionItem2> items = ql.getFirstPageItems();


				addQuestionColumns(items, primFormat, secFormat, "", //$NON-NLS-1$
						"", //$NON-NLS-1$
						true, this.exportAllFreetexts, this.exportAsFakeFreetext, separateMatrixColumn, columns, null);
				break;
			}

			// With differing filters, each course gets a filter bound to itself, its own heading
			// when there are several courses, and suffix 0, 1, 2… in list order.
			for (Course lp : this.courses) {
				CourseCsvEscaper tf = new CourseCsvEscaper(lp);

				String prefix = ""; //$NON-NLS-1$

				String suffix = String.valueOf(storageNo);

				QuestionExportFilter filter = new QuestionExportFilter(false, null, lp, null, null, this.filters, this.exportMode);

				QuestionnaireModel ql = new QuestionnaireModel(lp.getData(), filter, CANONICAL_LANGUAGE);

				List<QuestionItem2> items = ql.getFirstPageItems();


				// bei mehreren Veranstaltungen Heading erzeugen
				if (this.courses.size() > 1) {
					columns.add(new HeadingItem(tf, QuestionItem2.createTitleText(lp.getDisplayName()), false));
				}

				boolean separateMatrixColumn = false;
				addQuestionColumns(items, tf, secFormat, prefix, suffix, true, this.exportAllFreetexts, this.exportAsFakeFreetext,
						separateMatrixColumn, columns, null);

				storageNo++;
			} // for
		}

		break;

		// Any other consolidation mode is rejected before any output file is opened.
		default : {

			throw new IllegalStateException("unknown mode " + consolidateMode); //$NON-NLS-1$
		}
		}

		ParticipantType ruleType = qr.getParticipantType();

		if (ruleType.isMappable()) {

			List<ExportColumn> participantItems = new ArrayList<>();

			// Only anonymous groups get a column choosing among all participants of the
			// evaluation.
			if (ruleType == ParticipantType.ANONYMOUS_GROUPS) {

				Collection<Participant> tg = Participant.getAll(qr);
				GroupChoiceItem q = new GroupChoiceItem(primFormat, new ArrayList<>(tg));
				participantItems.add(q);
			}

			boolean noData = RawDataExport.hasNoDataItems(columns);

			boolean excludePartData = this.suppressCounts; // falls Teilnehmerdaten
			// ausgeschlossen werden
			// sollen

			if (!excludePartData) {

				// Known invisible mappings export vote counts; every other mappable type exports
				// grouped items. Both pass noData, computed from the question columns built so
				// far.
				if (ruleType == ParticipantType.KNOWN_INVISIBLE_MAPPING) {
					boolean withOrdinr = false;
					participantItems.addAll(RawDataExport.buildVoteCountItems(primFormat,
							qr, this.courses, this.voteCountProvider, withOrdinr, noData));
				} else {
					boolean en = false;

					boolean withOrdinr = false;

					participantItems.addAll(RawDataExport.buildGroupedItems(primFormat, qr, this.courses, this.voteCountProvider, en, withOrdinr, noData));
				}
				// Heading vor die abschliessenden Gruppeneintraege setzen

				int index = columns.size() - 1;

				// The heading goes before the trailing run of course option columns, even when
				// participantItems is empty. Example: [H, Q1, Q2, MC1, MC2] gives index 4, the
				// walk stops at 2, and the heading is inserted at 3, ahead of MC1.
				if (index >= 0 && columns.get(index) instanceof MultiChoiceOptionColumn) {

					while (index >= 0 && columns.get(index) instanceof MultiChoiceOptionColumn) {
						index--;
					}
					// Heading direkt vor dem ersten Gruppeneintrag einfuegen
					columns.add(index + 1, new HeadingItem(primFormat, QuestionItem2.createTitleText("Befragtendaten"), false)); //$NON-NLS-1$
				} else if (!participantItems.isEmpty()) {
					columns.add(new HeadingItem(primFormat, QuestionItem2.createTitleText("Befragtendaten"), false)); //$NON-NLS-1$
				}

				columns.addAll(participantItems);
			}
		}

		// Fails before the output file is created, so nothing is left on disk.
		if (columns.isEmpty()) {
			throw new DetailedException("Keine in die Daten-Destille exportierbaren Fragen vorhanden."); //$NON-NLS-1$
		}

		ImportException ae = null;

		// The output file is opened before encryption and zipping start; any IOException,
		// GeneralSecurityException below leaves a partial file, which is deleted
		// before the error is rethrown.
		try (FileOutputStream fout = new FileOutputStream(this.fileName);
				StringsCache sc = new StringsCache()) {

			// Obtained inside the try so that its GeneralSecurityException also leads to deletion
			// of the already opened file.
			Cipher eCipher = DesCipher.getEncryptCipher();

			// counts the exported data rows
			int detailCounter = 0;

			// Resources close in reverse order, writer, then zip, then cipher stream, which
			// completes the archive and final cipher block before the row count is checked.
			try (OutputStream cipherOut = new CipherOutputStream(fout, eCipher);
					ZipOutputStream zout = new ZipOutputStream(cipherOut);
					PrintWriter pw = new PrintWriter(new OutputStreamWriter(zout, StandardCharsets.UTF_8))) {

				fireProgress(1, "Daten-Destille-Datei exportieren", "Datei \u00f6ffnen"); //$NON-NLS-1$ //$NON-NLS-2$

				// definitionen schreiben
				zout.putNextEntry(new ZipEntry("definitionen.txt"));  //$NON-NLS-1$
				writeLines(columns, pw);

				// The writer buffers text, so it must be flushed before each putNextEntry, or the
				// text would land in the next entry.
				pw.flush();

				fireProgress(7, "Daten-Destille-Datei exportieren", "Metadaten"); //$NON-NLS-1$ //$NON-NLS-2$

				// zusätzliche Werte in meta-Datei ablegen.
				zout.putNextEntry(new ZipEntry("metadaten.txt")); //$NON-NLS-1$

				writeMetadata(pw);
				pw.flush();

				// Daten schreiben
				zout.putNextEntry(new ZipEntry("daten.csv"));  //$NON-NLS-1$

				// The table takes its layout from the same column list written to the definitions
				// entry.
				RowTable ft = buildRow(columns);

				// Mischexport bei PARTICIPANT/PERSON_CODE oder bei unterschiedlichen
				// Filtern; sonst wird nur mit den Fragen der ersten Veranstaltung exportiert
				boolean doCommonMerge = (consolidateMode != ConsolidationMode.NONE) || !RawDataExport.haveSameFilters(this.courses);
				// Raw data collection reports progress within 10 to 50; the row loop below
				// continues at 51 to 80.
				ProgressSlice subProgProvider = new ProgressSlice(this, 10, 50);

				Collection<SortedMap<String, SurveyParticipation>> collectRawDataMaps = RawDataExport.collectRawDataMaps(sc, this.courses, consolidateMode,
						this.voteCountProvider.getSettings(), false, doCommonMerge, hasCommonQuestion,
						this.voteCountProvider.getMode(), false, qr.getParticipantType(), subProgProvider);

				int counter = 0;
				int total = collectRawDataMaps.size();
				for (Map<String, SurveyParticipation> m : collectRawDataMaps) {
					counter++;
					fireProgress(counter, total, 51, 80, "Exportiere Rohdaten in Daten-Destille-Datei", "Exportiere Rohdaten in Daten-Destille-Datei"); //$NON-NLS-1$//$NON-NLS-2$

					// nicht zulaessige Antworten entfernen
					Iterator<SurveyParticipation> it = m.values().iterator();
					while (it.hasNext()) {
						SurveyParticipation ans = it.next();
						if (!this.voteCountProvider.accepts(ans)) {
							it.remove();
						}
					}

					// A map left empty yields no row and does not count toward detailCounter.
					if (!m.isEmpty()) {
						detailCounter++;

						// Columns returning null are dropped by nonNull, so a row can hold fewer
						// cells than there are columns.
						List<TableCell> rowData = StreamEx.of(columns).map(c -> c.computeCellValue(m, this.voteCountProvider.getSettings(), null))
								.nonNull().map(str -> new TableCell(str)).toList();

						ft.addRow(rowData);
					}
				}



				CsvResultWriter csv = new CsvResultWriter(this.valueSeparator, this.charset, this.lineSeparator);

				csv.writeLines(pw, ft, this);

				pw.flush();

				zout.putNextEntry(new ZipEntry("version.txt"));  //$NON-NLS-1$

				pw.println("6"); //$NON-NLS-1$

				pw.flush();

				fireProgress(99, "Daten-Destille-Datei exportieren", "Datei schlie\u00dfen"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// No accepted participation in any map; the archive is already written and closed at
			// this point.
			if (detailCounter < 1) {
				throw new ImportException("Keine Daten f\u00fcr Anzeige in der Daten-Destille verf\u00fcgbar."); //$NON-NLS-1$
			}
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Problem occured while trying to output data", e); //$NON-NLS-1$

			ae = new ImportException("Konnte Daten nicht exportieren", e); //$NON-NLS-1$
		} catch (GeneralSecurityException gce) {
			logger.log(Level.SEVERE, "Problem encrypting data", gce); //$NON-NLS-1$
			ae = new ImportException("Konnte Daten nicht exportieren", gce); //$NON-NLS-1$
		}
		// Reached only through the two catch blocks; the partial, unusable file is removed before
		// the wrapped error is thrown.
		if (ae != null) {
			// unbrauchbare Ausgabedatei loeschen.
			new File(this.fileName).delete();
			throw ae;
		}
	}

	/**
	 * Adds one option column per course of the evaluation, numbered from 1, but only for
	 * multi-course evaluation types.
	 */
	private void addGroupEntries(Evaluation qr, List<ExportColumn> columns) {

		// Gruppeneintraege nur im Gruppenmodus
		boolean checkValid = qr.getEvaluationType().isMultiCourse();
		if (!checkValid) {
			return;
		}

		int index = 1;
		for (Course course : qr.getCourses()) {
			MultiChoiceOptionColumn mce = new MultiChoiceOptionColumn(getPrimaryFormatter(), course, index);
			columns.add(mce);
			index++;
		}
	}

	@Override
	protected boolean isCanonicalOnly() {
		return false;
	}

	/**
	 * Writes "key: value" lines. Counts are summed over the courses, and when the provider reports
	 * personal data (hasData(false)), all stay 0. Paper, online and pending counts below the
	 * minimum are dropped per course. With min 5, a course with 3 paper and 7 online answers adds
	 * 0 and 7. Extern counts are always added, and pending counts only when the provider is
	 * available.
	 */
	private void writeMetadata(@NonNls PrintWriter pw) {

		int onlineCountTotal = 0;
		int paperCountTotal = 0;
		int externCountTotal = 0;
		int pendingCountTotal = 0;


		Evaluation q = this.courses.get(0).getEvaluation();

		boolean havePersonalData = this.voteCountProvider.hasData(false);

		if (!havePersonalData) {
			// Anzahlen unter der Mindestanzahl werden nicht mitgezaehlt
			int min = ProjectSettings.minVotes.getThreshold(q);
			for (Course lp : this.courses) {
				int p = lp.countByStatus(ResponseCountType.PAPER);
				paperCountTotal += p >= min ? p : 0;
				p = lp.countByStatus(ResponseCountType.ONLINE);
				onlineCountTotal += p >= min ? p : 0;
				externCountTotal += lp.countByStatus(ResponseCountType.EXTERN);
				if (this.voteCountProvider.isAvailable()) {
					p = lp.countByStatus(ResponseCountType.PENDING);
					pendingCountTotal += p >= min ? p : 0;
				}
			}
		}

		// Colons are removed from the project name so the line keeps a single key separator, and
		// line breaks are normalized.
		pw.println("Name: " + Stuff.normalizeLineBreaks(Stuff.replaceEvery(this.projectName, ":", ""))); //$NON-NLS-1$
		pw.println("Typ: qp"); //$NON-NLS-1$
		if (q.getEvaluationType().isCategorized()) {
			pw.println("QPMode: qpc"); //$NON-NLS-1$
		} else {
			pw.println("QPMode: qps"); //$NON-NLS-1$
		}

		pw.println("DateQTextDay: " + EvalMode.DATE_QUESTION_DAYS.getDateText(q, CANONICAL_LANGUAGE)); //$NON-NLS-1$
		pw.println("DateQTextMonth: " + EvalMode.DATE_QUESTION_MONTHS.getDateText(q, CANONICAL_LANGUAGE)); //$NON-NLS-1$
		pw.println("VACount: " + this.courses.size()); //$NON-NLS-1$
		pw.println("ConsolidateMode: " + this.consolidateMode.getDbId()); //$NON-NLS-1$


		pw.println("Online: " + onlineCountTotal); //$NON-NLS-1$
		pw.println("Paper: " + paperCountTotal); //$NON-NLS-1$

		pw.println("Pending: " + pendingCountTotal); //$NON-NLS-1$

		// The Extern line is written only when the raw data import feature is allowed.
		if (Initializer.isFeatureAllowed(Feature.RAWDATA_IMPORT)) {
			pw.println("Extern: " + externCountTotal); //$NON-NLS-1$
		}
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	/**
	 * Only stores references; validation happens when exportFiles runs.
	 */
	public void configure(String fileName, List<Course> courses, List<FragenkatalogQuestionCatalog> filters, String projectName,
							  ConsolidationMode consolidateMode, @NotNull BaseEvalData vcProvider, PublicExportMode textExportMode, FakeFtExportMode fakeFtExportMode,
							  boolean excludeParticipantData) {


		this.fileName = fileName;
		this.suppressCounts = excludeParticipantData;
		this.courses = courses;
		this.projectName = projectName;
		this.consolidateMode = consolidateMode;
		this.voteCountProvider = vcProvider;
		this.filters = filters;
		this.exportMode = textExportMode;
		this.fakeFtMode = fakeFtExportMode;
	}

	@Override
	protected List<Person> listPersons(Course lp) {
		throw new UnsupportedOperationException("list of persons not supported in Questor." ); //$NON-NLS-1$
	}

	@Override
	List<Course> getCourses() {
		return this.courses;
	}

	/**
	 * Returns false for any course list.
	 */
	protected boolean allowsEmpty(List<Course> courses) {
		return false;
	}

	@Override
	public String getName() {
		return "Daten-Destille-Datei exportieren"; //$NON-NLS-1$
	}

	/**
	 * Erstellt aus den gespeicherten Einstellungen den Export-Task.
	 *
	 * @param targetFile Zieldatei, wenn in eine einzelne Datei exportiert wird
	 * @param path      Liste der zu exportierenden Veranstaltungen
	 * @param texts     Quelle der Exporteinstellungen
	 * @return Task zum Exportieren, oder null, wenn kein BaseEvalData erzeugt werden konnte
	 */
	public static ActionTask createExport(@Nullable File targetFile, Evaluation qr, List<Course> path, TextStore texts) {

		// Reads every export option from the text store; the vote count provider is built from the
		// data variant, the pending setting and the vote filters.
		List<FragenkatalogQuestionCatalog> allFilters = DestilleExportSettings.catalogFilter.resolve(path, texts);


		ConsolidationMode consolidateMode = DestilleExportSettings.consolidationMode.read(texts);

		ExportFileMode fileMode = DestilleExportSettings.mergeMode.read(texts);

		boolean originalDataOnly = DestilleExportSettings.originalDataOnly.read(texts);

		DataSourceType sourceType = originalDataOnly ? DataVariant.ORIGINAL_DATA.getDataMode()
				: DataVariant.AFTER_PLAUSI_DATA.getDataMode();

		boolean pending = DestilleExportSettings.includePending.read(texts);
		PendingState pvs = PendingState.fromPending(pending);

		FilterSet voteFilters = DestilleExportSettings.voteFilters.read(texts);

		boolean logFallback = false;

		BaseEvalData vcProvider = BaseEvalData.createChecked(path, pvs, voteFilters.getFilters(), voteFilters.isMatchAll(),
				logFallback, sourceType, ReportType3.DESTILLE);

		// Returns null when createChecked yields no provider; callers must handle that case.
		if (vcProvider == null) {
			logger.log(Level.FINE, "no vote count provider");  //$NON-NLS-1$
			return null;
		}

		boolean keinDatensatz = DestilleExportSettings.excludeParticipantData.read(texts);

		PublicExportMode textExportMode;
		boolean includeFreetext = DestilleExportSettings.includeFreetext.read(texts);
		// The two booleans map to only two of the modes, either all free texts or none, and either
		// other answers as fake free texts or none.
		textExportMode = includeFreetext ? PublicExportMode.EXPORT_ALL : PublicExportMode.DONT_EXPORT;


		FakeFtExportMode fakeFtMode;
		boolean includeOtherAnswers = DestilleExportSettings.includeOtherAnswers.read(texts);
		fakeFtMode = includeOtherAnswers ? FakeFtExportMode.EXPORT_AS_FAKE_FT
				: FakeFtExportMode.DONT_EXPORT;

		// A single course always goes into one file, regardless of the file mode; then targetFile
		// must be non-null.
		boolean fileAlwaysMode = fileMode == ExportFileMode.ONE_FILE || path.size() == 1;

		if (fileAlwaysMode) {
			String projectName = DestilleDataExporter.describeProjects(path);

			// Throws NullPointerException when a single-file export gets no target file.
			String fileName = Objects.requireNonNull(targetFile).getAbsolutePath();
			DestilleExporter dExp = new DestilleExporter();
			dExp.configure(fileName, path, allFilters, projectName, consolidateMode, vcProvider, textExportMode, fakeFtMode, keinDatensatz);


			return dExp;
		}

		// Per-course files use the evaluation name, a file name pattern and an output directory
		// from the settings instead of targetFile.
		String projectName = qr.getName();
		String fileName = DestilleExportSettings.filenamePattern.read(texts);
		File dir = DestilleExportSettings.outputDirectory.getFile(texts);

		PlausibilityExportAction exportAction = new PlausibilityExportAction();

		exportAction.configure(path, allFilters, fileName, dir, projectName, consolidateMode, vcProvider, textExportMode, fakeFtMode, keinDatensatz);
		return exportAction;
	}
}
