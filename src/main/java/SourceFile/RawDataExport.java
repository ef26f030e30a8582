/*
 * Builds and runs a raw-data export of survey votes for one or more courses. createForSurvey reads
 * every option from a TextStore into a configured job. exportFiles then either sends all courses
 * to one directory or gives each course its own subdirectory. For each group, exportGroup builds
 * the column list, collects vote records into maps that link a survey name to its record, and
 * writes one table row per map. With identifier mode NONE every record gets its own row; otherwise
 * records that share a participant id or person code share a row. Records that clash within a
 * participant's survey are split off into rows of their own. A job created without an output
 * directory is only marked prepared: it builds its columns and writes nothing.
 */
package SourceFile;

import static SourceFile.RawDataExportOptions.*;
import static SourceFile.RawDataExportSettings.*;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.SneakyThrows;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawDataExport extends AbstractRawDataExport {
	private static final Logger logger26 = Logger.getLogger(RawDataExport.class.getName());

	/**
	 * Formats the German message telling the user that the exported respondent attributes identify
	 * a group smaller than minVotes. buildVoteCountItems throws it inside a DetailedException.
	 */
	public static String anonymityWarning(int minVotes) {
		return String.format("Die Daten können nicht exportiert werden, da die exportierten Befragten-Merkmale eine Gruppe von weniger als %d Befragten identifizieren.\nUm die Daten exportieren zu können, müssen Sie in der Perspektive \"Befragte\" in der Sicht \"Merkmale\" die Auswahl der exportierten Befragten-Merkmale anpassen.", minVotes);
	}

	/**
	 * The result decides whether buildExportItems adds the pseudonym column. ALWAYS adds it, NEVER
	 * omits it, and MAYBE adds it only under PARTICIPANT consolidation. Participant types not
	 * listed here fall to MAYBE.
	 */
	public static Likelihood visibilityFor(ParticipantType participantType) {
		Likelihood visibility;
		switch (participantType) {
		case PSEUDONYMOUS:
		case ANONYMOUS_GROUPS:
		case KNOWN_W_MAPPING:
			visibility= Likelihood.ALWAYS;
			break;
		case KNOWN_INVISIBLE_MAPPING:
			visibility= Likelihood.NEVER;
			break;
		default:
			visibility= Likelihood.MAYBE;
			break;
		}
		return visibility;
	}

	/**
	 * Returns null when the vote count provider cannot be created for a real export. With a null
	 * outputDir the job is marked prepared and gets neither a provider nor a column filter, so
	 * exportGroup later stops right after building the columns.
	 */
	static RawDataExport createForSurvey(Evaluation evaluation, List<Course> courses, TextStore context, File outputDir) {
		List<FragenkatalogQuestionCatalog> filters= CATALOG_FILTER.filtersFor(courses, context);
		ConsolidationMode identifierMode= CONSOLIDATION_MODE.get(context);
		MergeMode layout= MERGE_MODE.get(context);
		RawDataExport job= new RawDataExport();
		// The withNames argument is true only for PERSON_CODE consolidation, and it makes
		// buildExportItems add the PcodeColumn.
		job.init(courses, filters, outputDir, layout, identifierMode, visibilityFor(evaluation.getParticipantType()), identifierMode == ConsolidationMode.PERSON_CODE, SUBDIR_FILENAME_PATTERN.resolveText(context));
	
		// ORIGINAL_DATA_ONLY selects the original data mode; otherwise the AFTER_PLAUSI_DATA mode
		// is used.
		DataSourceType dataSetRef= ORIGINAL_DATA_ONLY.resolve(context) ? DataVariant.ORIGINAL_DATA.getDataMode() : DataVariant.AFTER_PLAUSI_DATA.getDataMode();
		// collectRawDataMaps later uses hasPending and WITH_PENDING_AND_ONLINE_SHOWN from this
		// state to decide which extra vote sources it counts and loads.
		PendingState pendingMode= PendingState.fromPendingAndOnline(INCLUDE_PENDING.resolve(context), INCLUDE_ONLINE_SHOWN.resolve(context));

		if (outputDir == null) {
			job.markPrepared();
		} else {
			FilterSet voteCountOptions= VOTE_FILTERS.get(context);
			BaseEvalData provider= BaseEvalData.createChecked(courses, pendingMode, voteCountOptions.getFilters(), voteCountOptions.isMatchAll(), false, dataSetRef, ReportType3.EXPORT);
			// The whole job is abandoned here, so callers get null rather than a job whose
			// provider is missing.
			if (provider == null) {
				logger26.log(Level.FINE, "no vote count provider");
				return null;
			}
			job.setVoteCountProvider(provider);
			job.setSelectedNames(COLUMN_FILTERS.get(context));
		}

		job.setOutputFormat(FORMAT.get(context));

		job.setOutputStyle(CODE_MISSING.resolve(context));

		job.setPersonNameMode(INCLUDE_TIME.resolve(context));
		job.setFlagM(INCLUDE_LANGUAGE.resolve(context));
		job.setFlagK(INCLUDE_SCAN_FILENAMES.resolve(context));
		job.setExportWithPathFlag(false);
		job.setExportImages(EXPORT_FREETEXT_IMAGES.resolve(context), null);

		job.setExportWithPathFlag(ABSOLUTE_PATH.resolve(context));
		job.setFlagH(MC_MULTISEL_AS_01.resolve(context));
		job.setValueSeparator(COLUMN_DELIMITER.get(context));
		job.setDecimalSeparatorChar(TEXT_DELIMITER.get(context));
		job.setDecimalSeparator(DECIMAL_DELIMITER.get(context));
		job.setCharset(ENCODING.get(context).getCharset());
		job.setLineSeparator(LINE_SEPARATOR.get(context));
		return job;
	}

	/**
	 * Builds one single-choice column for each free label index from 1 to 5 whose label exists and
	 * is visible. Each column lists every answer found for that index across the courses. When
	 * includeBlankLabels is false, a label with no answers is skipped; buildExportItems always
	 * passes true.
	 */
	static List<ExportColumn> buildGroupedItems(TextFormatter formatter, Evaluation evaluation, List<Course> courses,
			BaseEvalData provider, boolean includeHeader, boolean includeBlankLabels, boolean anonymize) {
		List<ExportColumn> result= new ArrayList<>();
		for (int index= 1; index <= 5; ++index) {
			String label= Participant.getFreeLabel(index, evaluation);
			if (label != null && evaluation.isFreeValueVisible(index, anonymize)) {
				List<String> allAnswers= Participant.getFreeValuesForSurveys(index, courses, provider);
				if (!includeBlankLabels && allAnswers.isEmpty()) {
					continue;
				}
				result.add(new SingleChoiceItem(formatter, "", "", label, index, includeHeader, allAnswers));
			}
		}
		return result;
	}

	/**
	 * Works like buildGroupedItems but first checks anonymity. Participants are counted per
	 * combination of visible free values, and the export is refused if the smallest combination
	 * has fewer than minVotes members. Example: minVotes 5 and counts {[a,x]=7, [b,x]=3} give a
	 * smallest group of 3, which is below 5, so DetailedException is thrown. With no visible label
	 * the result is an empty list and nothing is counted.
	 */
	@NotNull
	@SneakyThrows
	static List<ExportColumn> buildVoteCountItems(TextFormatter formatter, Evaluation evaluation, List<Course> courses,
		BaseEvalData provider, boolean includeHeader, boolean anonymize)
			 {
		List<Integer> visibleIndices= new ArrayList<>(5);
		List<String> visibleLabels= new ArrayList<>(5);
		for (int index= 1; index <= 5; ++index) {
			String label= Participant.getFreeLabel(index, evaluation);
			if (label != null && evaluation.isFreeValueVisible(index, anonymize)) {
				visibleIndices.add(index);
				visibleLabels.add(label);
			}
		}
		if (visibleIndices.isEmpty()) {
			return Collections.emptyList();
		}
		Map<List<String>, Integer> voteCounts= Participant.countByAnswers(visibleIndices, courses, provider);
		int minParticipants= ProjectSettings.minVotes.get(evaluation);
		// An empty count map passes the check, because minParticipants itself is then used as the
		// smallest group.
		int smallestGroup= voteCounts.isEmpty() ? minParticipants : Collections.min(voteCounts.values());
		if (smallestGroup < minParticipants) {
			throw new DetailedException(anonymityWarning(minParticipants));
		}
		// There is one set per visible index, aligned by position with visibleIndices. Value i of
		// each combination goes into set i; null values are skipped, so each column lists distinct
		// non-null values only.
		List<Set<String>> distinctValues= new ArrayList<>();
		for (Integer ignored : visibleIndices) {
			distinctValues.add(new HashSet<>());
		}
		for (List<String> valueCombination : voteCounts.keySet()) {
			for (int i= 0; i < valueCombination.size(); i++) {
				String value= valueCombination.get(i);
				if (value != null) {
					distinctValues.get(i).add(value);
				}
			}
		}
		List<ExportColumn> result= new ArrayList<>();
		for (int i= 0; i < visibleIndices.size(); i++) {
			int index= visibleIndices.get(i);
			String label= visibleLabels.get(i);
			// The values come from a HashSet, so the order of each column's answer list is not
			// fixed.
			result.add(new SingleChoiceItem(formatter, "", "", label, index, includeHeader, new ArrayList<>(distinctValues.get(i))));
		}
		return result;
	}

	/**
	 * Adds one RespondentColumn for each mappable participant field of the evaluation, in the
	 * order getMappableFields returns them.
	 */
	static List<ExportColumn> buildSummaryItems(Evaluation evaluation, TextFormatter formatter, boolean includeEmpty) {
		List<ExportColumn> result= new ArrayList<>();
		for (ParticipantField field : ParticipantField.getMappableFields(evaluation)) {
			result.add(new RespondentColumn(evaluation, formatter, "", "", field, includeEmpty));
		}
		return result;
	}

	/** Duplikat markieren */
	private static final SurveyParticipation duplicateMarker= SurveyParticipation.createEmpty();
	private File outputDir;
	private MergeMode layout;
	private ConsolidationMode identifierMode;
	/**
	 * Set in init. It is true only when more than one course is exported in ONE_DIR layout with a
	 * consolidation mode other than NONE. Column and survey names then carry each course's prefix,
	 * so the columns of several courses can sit side by side in one row.
	 */
	private boolean separateFiles;
	private Likelihood visibility;
	private boolean withPersonalData;
	/**
	 * Defaults to true, and while true a Datetime17Question column is added. setPersonNameMode
	 * overwrites it.
	 */
	private boolean withMetadata= true;
	private List<FragenkatalogQuestionCatalog> filters;
	private FileNameBuilder fileNamer;
	/** If not empty, only selected columns are exported */
	@NotNull
	private final Collection<String>	selectedNames			= new ArrayList<>(0);
	/**
	 * Rebuilt by exportGroup for every group. Each row is formed by running buildExportItem over
	 * these columns in this order.
	 */
	private List<ExportColumn> exportItems;

	/**
	 * The value is stored in withMetadata, which only controls whether Datetime17Question columns
	 * are added.
	 */
	public void setPersonNameMode(boolean isPersonalizedExport) {
		withMetadata= isPersonalizedExport;
	}

	/** Whether an unanswered question is coded explicitly as -42 (see CODE_MISSING). */
	public void setOutputStyle(boolean codeMissing) {
		questionnaireLayout= codeMissing;
	}

	/**
	 * Replaces the filter rather than adding to it. The entries are copied into this job's own
	 * list, so later changes to the caller's collection do not reach the export.
	 */
	public void setSelectedNames(@NotNull Collection<String> newNames) {
		selectedNames.clear();
		selectedNames.addAll(newNames);
	}

	/**
	 * Writes all courses either into the single output directory or, in SUBDIRS mode, into one
	 * subdirectory per course; progress runs from 0 to 99.
	 */
	@Override
	void exportFiles() {
		// A null or empty course list fails before any directory or file is touched.
		if (courses == null || courses.isEmpty()) {
			throw new IllegalArgumentException(Messages.getString("rawdataexport.err.no.vas.for.export", Course.getTermNamePlural()));
		}

		// Only a prepared job may run without a directory.
		if (!isPrepared() && outputDir == null) {
			throw new IllegalArgumentException("Kein Verzeichnis");
		}
		switch (layout) {
		case ONE_DIR:
			exportGroup(outputDir, courses, 0, 99);
			break;
		case SUBDIRS:
			// This one list is reused: it is cleared on each pass and holds only the current
			// course.
			List<Course> subGroup= new LinkedList<>();
			int counter= 0;
			for (Course course : courses) {
				subGroup.clear();
				subGroup.add(course);
				// In prepared mode no path is built and no directory is created; "dummy" only
				// gives the File a child name. In a real export the result of mkdir is not
				// checked.
				String title= isPrepared() ? "dummy" : fileNamer.buildSurveyPath(course, CANONICAL_LANGUAGE, outputDir);
				File target= new File(outputDir, title);
				if (!isPrepared()) {
					target.mkdir();
				}
				// Each course gets an equal share of the range 0 to 99. With 3 courses the slices
				// are 0–33, 33–66 and 66–99, since 99*1/3=33, 99*2/3=66 and 99*3/3=99.
				exportGroup(target, subGroup, 99*counter/courses.size(), 99*(counter+1)/courses.size());
				counter++;
			}
			break;
		default:
			throw new IllegalStateException("unknown merge mode "+layout);
		}
	}

	/** Output a group of surveys into the target directory */
	private void exportGroup(File targetDir, List<Course> group, int yFrom, int yTo) {
		// The first course's evaluation drives filters, summary columns and participant settings
		// for the whole group.
		Evaluation evaluation= group.get(0).getEvaluation();
		List<FragenkatalogQuestionCatalog> constantFilters= commonFilters(group, evaluation, identifierMode);
		// When common catalogs exist, this flag reaches addRecordToMap as excludeFacesheet. That
		// method then files every record under one fixed survey name instead of its own survey
		// name.
		boolean includeFilterSummary= !constantFilters.isEmpty();
		Course context= null;
		// The first course is passed to prepareOutputs as context only when this Initializer check
		// holds; otherwise null is passed.
		if (Initializer.isQuestorPro()) {
			context= group.get(0);
		}
		exportItems= buildExportItems(group, constantFilters, evaluation);
		// In prepared mode the built columns are the whole result: no files are opened and no data
		// is collected.
		if (isPrepared()) {
			return;
		}
		try {
			openOutputFiles(targetDir);
			prepareOutputs(exportItems, dataWriter, commentsWriter, null, targetDir, context);
			// Collection and export each take a fraction of this group's progress slice, and the
			// export part is split again between per-row progress and averages.
			ProgressSlice thisProgressReporter= new ProgressSlice(this, yFrom, yTo);
			ProgressSlice collectReporter= thisProgressReporter.firstFraction(0.25);
			ProgressSlice exportReporter= thisProgressReporter.lastFraction(0.25);
			ProgressSlice commentsReporter= exportReporter.firstFraction(0.3);
			ProgressSlice averagesReporter= exportReporter.lastFraction(0.3);

			// The StringsCache is closed once collection and row building end, before the summary
			// and averages are written.
			try (StringsCache exportContext2= new StringsCache())
			{
				Collection<SortedMap<String, SurveyParticipation>> rawData= collectRawDataMaps(exportContext2, group, identifierMode, voteCountProvider.getSettings(), separateFiles, false, includeFilterSummary, voteCountProvider.getMode(), Initializer.isFeatureAllowed(Feature.PARKED_PAPER), evaluation.getParticipantType(), collectReporter);
				int count= 0;
				int of= rawData.size();
				for (Map<String, SurveyParticipation> votes : rawData) {
					++count;
					commentsReporter.reportProgress("Exportiere Rohdaten ({0}/{1})", count, of);
					// Records the vote count provider rejects are removed from the map in place. A
					// map left empty produces no row.
					votes.values().removeIf(record -> !voteCountProvider.accepts(record));
					if (votes.isEmpty()) {
						continue;
					}
					// build participant record
					List<TableCell> line= StreamEx.of(exportItems)
							.map(item -> buildExportItem(votes, item))
							.filter(Objects::nonNull).toList();
					// Null cells from buildExportItem were filtered out above, so a row holds only
					// the non-null cells, in column order.
					dataTable.addRow(line);
				}
			}

			writeOutput(exportItems, sumWriter, targetDir);
			if (isExportAvgCsv()) {
				for (Course g : group) {
					writeAverages(avgTable, g, averagesReporter);
				}
			}
		} finally {
			// finishOutputs runs even when collection or writing throws, so the rows gathered so
			// far are written and any open writers are closed.
			finishOutputs(targetDir);
		}
	}

	/**
	 * Returns the cell for one column of a row. In XLSX output, a textual item with a value
	 * becomes a text-flagged cell. A ranking item gives an empty cell when it has no value, and
	 * the plain value when that equals the item title. Otherwise it gives a cell with
	 * DateUtils2.parseDate of the answer text and the value stripped of quotes, or an empty cell
	 * if nothing but quotes remains. In every other case a null value returns null, and the caller
	 * then drops that cell.
	 */
	@Nullable
	private TableCell buildExportItem(Map<String, SurveyParticipation> votesMap, ExportColumn exportItem) {
		String cellValue= exportItem.getCellValue(votesMap, voteCountProvider.getSettings(), null);
		if (outputStyle == FileFormat.XLSX) {
			QuestionItem2 sourceItem= exportItem.getSourceItem();
			if (sourceItem != null && sourceItem.isTextual() && cellValue != null) {
				return new TableCell(cellValue, true);
			}
			if (sourceItem != null && sourceItem.isRanking()) {
				if (cellValue == null) {
					return new TableCell();
				}
				if (Messages.equalsCollated(sourceItem.getTitle(), cellValue)) {
					return new TableCell(cellValue);
				}
				String title= sourceItem.getAnswerText();
				String fromCell= cellValue.replaceAll("\"", "");
				if (Stuff.isBlank(fromCell)) {
					return new TableCell();
				} else {
					return new TableCell(cellValue, DateUtils2.parseDate(title, fromCell));
				}
			}
		}
		if (cellValue == null) {
			return null;
		}
		return new TableCell(cellValue);
	}

	@NotNull
	static List<FragenkatalogQuestionCatalog> commonFilters(List<Course> courses, Evaluation evaluation, ConsolidationMode identifierMode) {
		if (   identifierMode != ConsolidationMode.NONE
			&& evaluation.getCourses().size() == 1) {
			return List.of();
		}
		if (StreamEx.of(evaluation.countByPerson(courses).values()).mapToInt(List::size).max().orElse(0) != 1) {
			return List.of();
		}
		return RawDataExport.intersectFilters(courses);
	}


	/** Open the output writers in the target directory. */
	@SneakyThrows
	private void openOutputFiles(File targetDir) {
		try {
			// Writers are assigned only when personNameMode is false. R output opens the R syntax
			// file as commentsWriter. SPSS output opens the SPSS syntax file as sumWriter plus the
			// definitions file as dataWriter. Any other format opens only the definitions file.
			if (!personNameMode) {
				if (isRCsv()) {
					commentsWriter= openWriter(targetDir, "r_syntax.r", charset);
				} else if (isSpssCsv()) {
					sumWriter= openWriter(targetDir, "spss_syntax.sps", charset);
					dataWriter= openWriter(targetDir, definitionsFileName, charset);
				} else {
					dataWriter= openWriter(targetDir, definitionsFileName, charset);
				}
			}
		} catch (IOException ex) {
			String msg= Messages.getString("rawdataexport.err.could.not.open.file");
			ErrorReporter.report(msg, ex, true, null, getClass());
			// The failure is reported through ErrorReporter first and then rethrown as
			// ImportException with the same message.
			throw new ImportException(msg);
		}
	}

	/** Write the collected tables and close all writers. */
	private void finishOutputs(File targetDir) {
		// Each table is written only when it exists and has rows, and the averages table only when
		// averages export is on. Each writer is then closed if it was opened.
		FileDataImporter strategy= createWriterStrategy();
		if (isExportAvgCsv() && (avgTable != null) && (avgTable.getRowCount() > 0)) {
			strategy.importData(targetDir, avgFileName, avgTable, this);
		}
		if ((dataTable != null) && (dataTable.getRowCount() > 0)) {
			strategy.importData(targetDir, dataFileName, dataTable, this);
		}

		if (dataWriter != null) {
			// finish file operations by closing output streams
			dataWriter.close();
		}
		if (sumWriter != null) {
			// finish file operations by closing output streams
			sumWriter.close();
		}
		if (commentsWriter != null) {
			// finish file operations by closing output streams
			commentsWriter.close();
		}
	}

	/**
	 * Must run before exportFiles. The fileEncoding parameter is the consolidation mode. Example
	 * for separateFiles: 2 courses, ONE_DIR and PARTICIPANT give true; a single course or SUBDIRS
	 * gives false.
	 */
	public void init(List<Course> gruppe, List<FragenkatalogQuestionCatalog> filters,
			File verzeichnis, MergeMode layout, ConsolidationMode fileEncoding,
			Likelihood visibility, boolean withNames, String pattern) {
		this.courses= gruppe;
		this.outputDir= verzeichnis;
		this.layout= layout;
		this.identifierMode= fileEncoding;
		this.visibility= visibility;
		this.withPersonalData= withNames;
		this.filters= filters;
		this.fileNamer= new FileNameBuilder(pattern);
		this.separateFiles= (gruppe.size() > 1) && (layout == MergeMode.ONE_DIR) && (fileEncoding != ConsolidationMode.NONE);
	}

	@Override
	List<Course> getCourses() {
		return courses;
	}

	@Override
	protected TextFormatter createPrimaryFormatter() {
		// XLSX output uses XlsxWriter's shared formatters. Other formats escape with
		// QuotingCsvEscaper, and the secondary formatter reuses the primary formatter's qualifier.
		if (outputStyle == FileFormat.XLSX) {
			return XlsxWriter.PRIMARY;
		} else {
			return new QuotingCsvEscaper();
		}
	}

	@Override
	protected TextFormatter createSecondaryFormatter() {
		if (outputStyle == FileFormat.XLSX) {
			return XlsxWriter.SECONDARY;
		} else {
			return new CharTextFormat(getPrimaryFormatter().getQualifier());
		}
	}

	@Override
	protected List<Person> listPersons(Course op) {
		// This export never lists persons, and any call to this method fails.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean isExportCommentsCsv() {
		// Comment CSV and sum CSV outputs are always off for this export.
		return false;
	}

	@Override
	protected boolean isExportSumCsv() {
		return false;
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	/**
	 * Collects the raw data records of the given courses as table rows,
	 * each mapping a survey name to its record.
	 */
	static Collection<SortedMap<String, SurveyParticipation>> collectRawDataMaps(StringsCache formatter, List<Course> courses, ConsolidationMode identifierMode,
			DataSourceType dataset, boolean separateFiles, boolean includePendingFlags, boolean includeSummary, PendingState pendingMode,
			boolean includeParkedDocs, ParticipantType participantType, @NotNull ProgressSlice reporter) {
		// firstCount is the progress total: unassigned votes, plus pending tokens and parked
		// entries when those are included. secondCount and thirdCount start at 1 and grow as
		// records are loaded and consolidated, and thirdCount serves as the progress numerator.
		// The result lists the keyed maps first, in the order participants were first seen, then
		// the unkeyed ones, and then sorts them all.
		RawDataMap records= new RawDataMap();
		UnkeyedRecords unkeyedRecords = new UnkeyedRecords();
		reporter.reportStatus("Zähle Rohdaten");
		RowCounts count= new RowCounts();
		count.secondCount= 1;
		count.thirdCount= 1;
		count.firstCount= VoteRepository.countUnassignedVotesFor(courses);
		boolean includeOnlineShown= (pendingMode == PendingState.WITH_PENDING_AND_ONLINE_SHOWN);
		if (pendingMode.hasPending()) {
			count.firstCount += ExtraSources.countRawTokens(courses, includeOnlineShown);
		}
		if (includeParkedDocs) {
			count.firstCount += ParkedParticipants.countForSurveys(courses);
		}
		for (int i= 0; i < courses.size(); ++i) {
			// With includePendingFlags the course index becomes the title prefix. exportGroup
			// passes false, so the title is empty there.
			String title= includePendingFlags ? (""+i) : "";
			collectForRecord(formatter, records, unkeyedRecords, courses.get(i), count, title, identifierMode, dataset, separateFiles, includeSummary,
					pendingMode, includeParkedDocs, includeOnlineShown, reporter);
		}
		// Dropping the sentinels removes the clashing survey from the participant's row. The
		// clashing records themselves live on as separate unkeyed rows.
		removeDuplicateEntries(records);
		List<SortedMap<String, SurveyParticipation>> records2= new ArrayList<>(records.values());
		records2.addAll(unkeyedRecords);
		records2.sort(new RecordComparator(participantType));
		return records2;
	}

	@SneakyThrows
	private static void collectForRecord(StringsCache ctx, RawDataMap records, UnkeyedRecords unkeyedRecords,
			Course course, RowCounts count, String title, ConsolidationMode identifierMode, DataSourceType dataSet,
			boolean separateFiles, boolean includePendingFlags, PendingState pendingMode, boolean includeParkedDocs,
			boolean includeOnlineShown, @NotNull ProgressSlice reporter) {
		// Votes without a token are loaded first, with raw ids from pending extra sources added
		// when pending data is included. All of them are loaded in the one chosen data mode, and
		// parked entries are consolidated afterwards.
		List<Integer> rawIds= VoteRepository.findRawIdsWithoutToken(course);
		if (pendingMode.hasPending()) {
			rawIds.addAll(ExtraSources.findRawIdsForCourse(course, includeOnlineShown));
		}
		List<SurveyParticipation> votes= VoteRepository.loadVotesFor(ctx, rawIds, null, List.of(dataSet), reporter);
		count.secondCount += votes.size();

		consolidateRecords(count, votes, records, unkeyedRecords, identifierMode, separateFiles, title, includePendingFlags, reporter);

		if (includeParkedDocs) {
			// load parked answer records
			List<SurveyParticipation> parked= ParkedParticipants.loadParkedEntries(course,
					reporter.getListener(), count.secondCount, count.firstCount, count.thirdCount, reporter.getStart(), reporter.getEnd(),
					"Lade eingangserfasste Rohdaten ({0}/{1})");
			count.secondCount += parked.size();
			consolidateRecords(count, parked, records, unkeyedRecords, identifierMode, separateFiles, title, includePendingFlags, reporter);
		}
	}

	private static void consolidateRecords(RowCounts count, List<SurveyParticipation> votes,
		RawDataMap records,UnkeyedRecords unkeyedRecords, ConsolidationMode identifierMode, boolean separateFiles, String baseTitle, boolean includeInProgress,
		@NotNull ProgressSlice reporter) {
		int sum= 0;
		for (SurveyParticipation record : votes) {
			// The post-increment moves the progress numerator forward by one for each record.
			reporter.reportProgress("Konsolidiere Rohdaten ({0}/{1})", count.thirdCount++, count.firstCount);
			++sum;
			addRecordToMap(records, unkeyedRecords, record, identifierMode, separateFiles, baseTitle, includeInProgress);
		}
		count.secondCount += sum;
		count.thirdCount += sum;
	}

	private static void removeDuplicateEntries(RawDataMap records) {
		for (Map.Entry<String, SortedMap<String, SurveyParticipation>> e : records.entrySet()) {
			// The sentinel is compared by identity, so only the marker object itself is removed,
			// never a real record.
			e.getValue().entrySet().removeIf(e2 -> e2.getValue() == duplicateMarker);
		}
	}

	/** Adds the record to the map of its participant, or to the unkeyed records if it has no participant key.
	 *  Duplicate records of a survey are moved to the unkeyed records. */
	private static void addRecordToMap(RawDataMap records, List<SortedMap<String,SurveyParticipation>> unkeyedRecords, SurveyParticipation record, ConsolidationMode identifierMode,
		boolean separateFiles, String baseTitle, boolean excludeFacesheet) {
		// The row key depends on the mode. NONE gives no key. PARTICIPANT uses the participant id
		// as a string. PERSON_CODE uses the label, and an empty label counts as no key. A record
		// without a key gets a fresh map of its own among the unkeyed rows. Example: two records
		// for participant 7 and survey S. The first is stored. The second replaces S with
		// duplicateMarker and sends both records to rows of their own. A third record goes
		// straight to its own row.
		String participantId= null;
		switch (identifierMode) {
		case NONE :
			participantId= null;
			break;
		case PARTICIPANT:
			Integer participantKey= record.getParticipantId();
			participantId= participantKey == null ? null : ""+participantKey;
			break;
		case PERSON_CODE:
			participantId= record.getLabel();
			if (participantId.isEmpty()) {
				participantId= null;
			}
			break;
		default :
			break;
		}
		SortedMap<String, SurveyParticipation> sfMap;
		if (participantId == null) {
			sfMap= new TreeMap<>();
			unkeyedRecords.add(sfMap);
		} else {
			sfMap= records.computeIfAbsent(participantId, key -> new TreeMap<>());
		}
		String surveyName;
		if (excludeFacesheet) {
			// The fixed name makes all records of one participant compete for a single slot,
			// whatever their survey.
			surveyName= "*+%common";
		} else {
			surveyName= applyPrefix(record.getSurvey(), separateFiles, baseTitle);
		}
		SurveyParticipation oldRecord= sfMap.get(surveyName);
		if (oldRecord == null) {
			sfMap.put(surveyName, record);
		} else if (oldRecord == duplicateMarker) {
			SortedMap<String, SurveyParticipation> newSurvey= new TreeMap<>();
			newSurvey.put(surveyName, record);
			unkeyedRecords.add(newSurvey);
		} else {
			sfMap.put(surveyName, duplicateMarker);
			// record duplicate in separate map
			SortedMap<String, SurveyParticipation> newSurvey= new TreeMap<>();
			newSurvey.put(surveyName, oldRecord);
			unkeyedRecords.add(newSurvey);
			newSurvey= new TreeMap<>();
			newSurvey.put(surveyName, record);
			unkeyedRecords.add(newSurvey);
		}
	}

	/**
	 * Columns are built in this order: the pseudonym, the person code, then the raw id and
	 * metadata columns, then question columns whose layout depends on the consolidation mode and
	 * common catalogs. Summary columns and free-label columns follow. Finally the list is cut down
	 * to selectedNames by display text.
	 */
	private List<ExportColumn> buildExportItems(List<Course> group, @NotNull List<FragenkatalogQuestionCatalog> filters, Evaluation evaluation) {
		TextFormatter formatter1= getPrimaryFormatter();
		TextFormatter formatter2= getSecondaryFormatter();
		List<ExportColumn> result= new ArrayList<>();
		if ((visibility == Likelihood.ALWAYS) || (visibility == Likelihood.MAYBE && identifierMode == ConsolidationMode.PARTICIPANT)) {
			String name= applyPrefix(group.get(0), separateFiles, "");
			result.add(new PseudonymColumn(formatter1, name, ""));
		}
		if ((identifierMode == ConsolidationMode.PERSON_CODE) || withPersonalData) {
			result.add(new PcodeColumn(formatter1, questionnaireLayout));
		}
		if (identifierMode == ConsolidationMode.NONE) {
			result.add(new ValueOnlyItem(formatter1, "", ""));
			result.addAll(ChoiceQuestion.create(formatter1, group, true, personNameMode));
			result.add(new RawIdQuestion(formatter1, "", ""));
			if (exportWithFlagM) {
				result.add(new LanguageVariable(formatter1, "", ""));
			}
			result.add(new SourceQuestion(formatter1, "", ""));
			if (flagK) {
				result.add(new FileNameQuestion(formatter1, ""));
			}
			if (withMetadata) {
				result.add(new Datetime17Question(formatter1, "", ""));
			}
			if (anyPendingOrOnline(courses)) {
				result.add(new DurationColumn(formatter1, "", "", personNameMode, questionnaireLayout));
			}
			// Under NONE all courses share one column set. Courses with equal catalogs use the
			// first course's questions; otherwise the union is taken in first-seen order, with
			// duplicates found through contains.
			if ((group.size() == 1) || (haveSameFilters(group))) {
				addQuestionColumns(RawDataExportTask.questionsForCourseFiltered(group.get(0), null, null, this.filters, CANONICAL_LANGUAGE), formatter1, formatter2, "", "", true, true, true, true, result, outputDir);
			} else {
				List<QuestionItem2> items= RawDataExportTask.questionsForCourseFiltered(group.get(0), null, null, this.filters, CANONICAL_LANGUAGE);
				for (int i= 1; i < group.size(); ++i) {
					for (QuestionItem2 col : RawDataExportTask.questionsForCourseFiltered(group.get(i), null, null, this.filters, CANONICAL_LANGUAGE)) {
						if (!items.contains(col)) {
							items.add(col);
						}
					}
				}
				addQuestionColumns(items, formatter1, formatter2, "", "", true, true, true, true, result, outputDir);
			}
		} else {
			// When consolidating without common catalogs, each course gets its own metadata
			// columns and then its own question columns, prefixed when separateFiles is set.
			if (filters.isEmpty()) {
				for (Course g : group) {
					String title= applyPrefix(g, separateFiles, "");
					result.add(new RawIdQuestion(formatter1, title, ""));
					if (exportWithFlagM) {
						result.add(new LanguageVariable(formatter1, title, ""));
					}
					result.add(new SourceQuestion(formatter1, title, ""));
					if (flagK) {
						result.add(new FileNameQuestion(formatter1, title));
					}
					if (withMetadata) {
						result.add(new Datetime17Question(formatter1, title, ""));
					}
					if (anyPendingOrOnline(courses)) {
						result.add(new DurationColumn(formatter1, title, "", personNameMode, questionnaireLayout));
					}
				}
				for (Course g : group) {
					String title= applyPrefix(g, separateFiles, "");
					addQuestionColumns(RawDataExportTask.questionsForCourseFiltered(g, null, null, this.filters, CANONICAL_LANGUAGE), formatter1, formatter2, title, "", true, true, true, true, result, outputDir);
				}
			} else {
				// With common catalogs there is one shared set of metadata columns and one set of
				// questions for those catalogs. After that, each course's questions, filtered by
				// the common catalogs, are added under that course's prefix.
				result.add(new RawIdQuestion(formatter1, "", ""));
				if (exportWithFlagM) {
					result.add(new LanguageVariable(formatter1, "", ""));
				}
				result.add(new SourceQuestion(formatter1, "", ""));
				if (flagK) {
					result.add(new FileNameQuestion(formatter1, ""));
				}
				if (withMetadata) {
					result.add(new Datetime17Question(formatter1, "", ""));
				}
				if (anyPendingOrOnline(courses)) {
					result.add(new DurationColumn(formatter1, "", "", personNameMode, questionnaireLayout));
				}
				addQuestionColumns(RawDataExportTask.questionsFiltered(filters, null, this.filters, CANONICAL_LANGUAGE), formatter1, formatter2, "", "", true, true, true, true, result, outputDir);

				for (Course g : group) {
					String title= applyPrefix(g, separateFiles, "");
					addQuestionColumns(RawDataExportTask.questionsForCourseFiltered(g, filters, null, this.filters, CANONICAL_LANGUAGE), formatter1, formatter2, title, "", true, true, true, true, result, outputDir);
				}
			}
		}

		// add evaluation summary items
		result.addAll(buildSummaryItems(evaluation, formatter1, personNameMode));

		if (evaluation.getParticipantType().isMappable()) {
			// The group counts as anonymous when no ChoiceQuestion column was added, and that flag
			// feeds each free label's visibility check.
			boolean isAnonymous= hasNoDataItems(result);
			// In prepared mode the free-label columns are placeholders with empty answer lists,
			// because no provider exists. KNOWN_INVISIBLE_MAPPING gets the anonymity-checked
			// columns; other mappable types get the plain grouped columns.
			if (isPrepared()) {
				for (int index= 1; index <= 5; ++index) {
					String label= Participant.getFreeLabel(index, evaluation);
					if (label != null && evaluation.isFreeValueVisible(index, isAnonymous)) {
						result.add(new SingleChoiceItem(formatter1, "", "", label, index, true, new ArrayList<>(0)));
					}
				}
			} else if (evaluation.getParticipantType() == ParticipantType.KNOWN_INVISIBLE_MAPPING) {
				result.addAll(buildVoteCountItems(formatter1, evaluation, courses, voteCountProvider, true, isAnonymous));
			} else {
				result.addAll(buildGroupedItems(formatter1, evaluation, courses, voteCountProvider, true, true, isAnonymous));
			}
		}
		// limit exported columns if requested
		if (!selectedNames.isEmpty()) {
			// Columns are matched by display text. A selected name that matches no column simply
			// adds nothing.
			result.removeIf(col -> !selectedNames.contains(col.getDisplayText()));
		}
		return result;

	}

	static boolean hasNoDataItems(List<ExportColumn> items) {
		// True when none of the items is a ChoiceQuestion, including for an empty list.
		return StreamEx.of(items).findAny(i -> i instanceof ChoiceQuestion)
				.isEmpty();
	}

	@Override
	protected boolean isCanonicalOnly() {
		// Only PERSON_CODE consolidation allows languages other than the canonical one.
		return identifierMode != ConsolidationMode.PERSON_CODE;
	}

	/**
	 * Compares each course's catalog list with the first course's using List.equals, so order
	 * counts. A single course always returns true.
	 */
	public static boolean haveSameFilters(List<Course> selection) {
		List<FragenkatalogQuestionCatalog> filtersA= selection.get(0).getAllGroups();
		for (Course op : selection) {
			List<FragenkatalogQuestionCatalog> filtersB= op.getAllGroups();
			if (filtersA.equals(filtersB)) {
				continue;
			}
			return false;
		}
		return true;
	}

	/**
	 * Starts from a copy of the first course's catalogs and keeps only those present in every
	 * other course, in the first course's order. Example: [A,B,C] and [C,A] give [A,C]. An empty
	 * selection returns null.
	 */
	public static List<FragenkatalogQuestionCatalog> intersectFilters(List<Course> selection) {
		List<FragenkatalogQuestionCatalog> result= null;
		for (Course op : selection) {
			if (result == null) {
				result= new ArrayList<>(op.getAllGroups());
			} else {
				result.retainAll(op.getAllGroups());
			}
		}
		return result;
	}

	/**
	 * Return the course's prefix followed by the given title if includePrefix is set,
	 * otherwise only the given title.
	 */
	private static String applyPrefix(Course course, boolean includePrefix, String title) {
		String prefix= "";
		if (includePrefix) {
			prefix += course.getCodeplanPrefixOrDefault();
		}
		return prefix + title;
	}

}
