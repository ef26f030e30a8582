/*
 * Imports participant rows in one of three ways: in update mode rows are matched to existing
 * participants by code and overwritten; with preloaded participants those are filled one per row
 * in order; otherwise new participants are registered on an access token. beforeImport looks up
 * given codes and generates spare tokens ahead of the rows, importRecord consumes them, and
 * onImportProgress flushes leftover tokens and sends logins for newly registered participants. Dry
 * runs skip all token work. For files over 1000 rows the progress texts add a remaining time
 * estimate.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

/**
 * Importiert {@link Participant}s. Im Aktualisierungsmodus werden vorhandene Befragte anhand ihres Kennworts
 * ueberschrieben, sonst werden vorgeladene Befragte befuellt oder neue angelegt.
 */
public class ImportParticipantsTask extends CsvImportTask2<ParticipantImportModel2, Participant, ActionKind> {
	private static final Logger LOGGER = Logger.getLogger(ImportParticipantsTask.class.getName());
	private final Evaluation survey;
	/** true, wenn vorhandene {@link Participant}s aktualisiert werden */
	private final boolean updateMode;
	private final AuthDomain participantFactory;
	/** belegt von {@link #beforeImport()} */
	private Map<String, AccessToken> existingByCode;
	/**
	 * Wenn dieser Wert nicht leer ist, werden vorhandene, noch nicht mit Daten gefuellte Befragte, Reihe fuer Reihe aufgefuellt.
	 */
	private List<Participant> preloadedParticipants;
	/** belegt von {@link #beforeImport()} */
	private List<AccessToken> unusedBuckets;
	/**
	 * belegt von {@link #importRow}
	 */
	private List<Participant> pendingParticipants;
	/** in Sekunden */
	private Long estimatedRemaining;
	private long startTime;

	public ImportParticipantsTask(ParticipantImportModel2 model, Evaluation evaluation) {
		this(model, evaluation, false);
	}

	/**
	 * @param updateMode {@code true}, wenn vorhandene Befragte aktualisiert werden sollen
	 */
	public ImportParticipantsTask(ParticipantImportModel2 model, Evaluation survey, boolean updateMode) {
		super(model);
		this.survey = survey;
		participantFactory = AuthDomain.findForEvaluation(survey);
		this.updateMode = updateMode;
	}

	/**
	 * A dry run only reads and checks the rows, see {@link #setReimport(boolean)}.
	 */
	public void setDryRun(boolean dryRun) {
		setReimport(dryRun);
	}

	/**
	 * Participants to fill row by row before new ones are created; null for a plain import.
	 */
	public void setParticipants(List<Participant> participants) {
		this.preloadedParticipants = participants;
	}

	@Override
	protected String getProgressTitle() {
		return "Importiere " + Participant.getPluralName();
	}

	/**
	 * With more than 1000 rows, row 0 fixes the start time; from row 100 on, every 50th row
	 * recomputes the remaining seconds from the average per row. Example: start at 0 ms, row 200
	 * at 10000 ms gives 50 ms per row; 2000 rows end at 100000 ms, so 90 seconds remain.
	 */
	@Override
	protected String formatImportProgress(int termIndex, int count) {
		String remain = "";
		if (count > 1000) {
			if (termIndex == 0) {
				startTime = System.currentTimeMillis();
			}
			if (termIndex > 99 && termIndex % 50 == 0) {
				long now = System.currentTimeMillis();
				float aveTime = (now - startTime) / (float) termIndex;
				long endTime = (long) (startTime + count * aveTime);
				estimatedRemaining = (endTime - now) / 1000;
			}
			// The last estimate is shown between recalculations; below 10 seconds a short phrase
			// replaces the duration.
			if (estimatedRemaining != null) {
				if (estimatedRemaining < 10) {
					remain = "; noch wenige Sekunden";
				} else {
					remain = "; Restzeit ca. " + Stuff.formatDuration(estimatedRemaining);
				}
			}
		}
		return MessageFormat.format("{0} von {1} importiert" + remain, termIndex, count);
	}

	/**
	 * Shares startTime and estimatedRemaining with formatImportProgress, so each phase restarts
	 * the clock at its index 0.
	 */
	@Override
	protected String formatReadProgress(long termIndex, long count) {
		String remain = "";
		if (count > 1000) {
			if (termIndex == 0) {
				startTime = System.currentTimeMillis();
			}
			if (termIndex > 99 && termIndex % 50 == 0) {
				long now = System.currentTimeMillis();
				float aveTime = (now - startTime) / (float) termIndex;
				long endTime = (long) (startTime + count * aveTime);
				estimatedRemaining = (endTime - now) / 1000;
			}
			if (estimatedRemaining != null) {
				if (estimatedRemaining < 10) {
					remain = "; noch wenige Sekunden";
				} else {
					remain = "; Restzeit ca. " + Stuff.formatDuration(estimatedRemaining);
				}
			}
		}
		// Counts are formatted through formatGrouped, unlike formatImportProgress.
		return MessageFormat.format("{0} von {1} gelesen" + remain, Stuff.formatGrouped(termIndex), Stuff.formatGrouped(count));
	}

	@Override
	protected void beforeImport() {
		// Cleared per run so no estimate or tokens from an earlier run carry over.
		estimatedRemaining = null;
		unusedBuckets = null;
		existingByCode = null;
		// Dry runs and update mode need no new tokens, so none are looked up or generated.
		if (isReimport() || updateMode) {
			return;
		}

		List<ActionKind> records = getImporter().getValues();
		if (preloadedParticipants == null) {
			// All codes given in the file are looked up at once. Example: 10 rows of which 3 carry
			// distinct codes yield 7 generated tokens, one per row without a code.
			Set<String> requestedCodes = StreamEx.of(StreamEx.of(records).filter(ActionKind::hasPseudonym).toList())
					.map(ActionKind::getPseudonym).toSet();
			existingByCode = Participant.findPseudonyms(survey, requestedCodes);
			// fuer neue Datensaetze Kennwoerter erzeugen
			unusedBuckets = Participant.generatePseudonyms(survey, records.size() - requestedCodes.size());
		} else {
			// Datensaetze vorgeladen, dann muessen nur noch Kennwoerter generiert werden, falls mehr Datensaetze als Befragte vorliegen
			for (Participant participant : preloadedParticipants) {
				// Preloaded participants are emptied before the rows refill them.
				participant.resetData();
			}

			// Tokens are only needed for rows beyond the preloaded participants: 12 rows and 10
			// participants give 2; with no surplus unusedBuckets stays null.
			int n = records.size() - preloadedParticipants.size();
			if (n > 0) {
				unusedBuckets = Participant.generatePseudonyms(survey, n);
			}
		}
	}

	@Override
	protected void onImportProgress(int count, int termIndex, String activity, String name) {
		// Dry runs reserve no tokens in beforeImport, so nothing is flushed or sent.
		if (isReimport()) {
			return;
		}

		// Leftover tokens are released first, then logins go out for participants registered since
		// the last call and the list starts over.
		releaseBuckets();
		if (pendingParticipants != null) {
			Participant.sendQuestorLogins(pendingParticipants, this, count, termIndex, activity, name);
			pendingParticipants = null;
		}
	}

	/**
	 * Calls flushUsage on each remaining generated and looked-up token and drops both collections,
	 * so a later call finds nothing to release.
	 */
	private void releaseBuckets() {
		if (unusedBuckets != null) {
			for (AccessToken accessToken : unusedBuckets) {
				accessToken.flushUsage();
			}
			unusedBuckets = null;
		}
		if (existingByCode != null) {
			for (AccessToken accessToken : existingByCode.values()) {
				accessToken.flushUsage();
			}
			existingByCode = null;
		}
	}

	@Override
	protected void importRecord(ActionKind table1Row) {
		Participant participant = null;
		String code = table1Row.getPseudonym();
		// In update mode a row without code, or whose code matches no participant of the survey,
		// is skipped without a message.
		if (updateMode) {
			if (Stuff.isEmpty(code)) {
				return;
			}

			participant = Participant.findByToken(code, survey);
			if (participant == null) {
				return;
			}
		} else {
			// Otherwise the next preloaded participant is taken in order; once they run out, new
			// participants are registered.
			if (preloadedParticipants != null && !preloadedParticipants.isEmpty()) {
				participant = preloadedParticipants.remove(0);
			}
		}

		if (participant == null) {
			AccessToken bucket;
			// A blank code takes the next generated token; a given code takes its prefetched
			// token, removed so a second row with that code falls back to findPseudonymFor. Rows
			// left without token are skipped.
			if (Stuff.isBlank(code, true)) {
				bucket = unusedBuckets.remove(0);
			} else {
				bucket = existingByCode != null ? existingByCode.remove(code) : null;
				if (bucket == null) {
					bucket = Participant.findPseudonymFor(survey, code, participantFactory);
				}
			}
			if (bucket == null) {
				return;
			}
			if (table1Row.hasGroupName()) {
				bucket.setPushId(table1Row.getGroupName());
			}
			// New participants are collected so onImportProgress can send their logins.
			participant = Participant.register(table1Row.getParticipant(), bucket, false);
			if (pendingParticipants == null) {
				pendingParticipants = new ArrayList<>();
			}
			pendingParticipants.add(participant);
		} else {
			// Spaltenwerte der Zeile in eine Sicht auf den vorhandenen Befragten uebertragen
			ActionKind participantView = new ActionKind(participant);
			List<ImportColumn<Participant,ActionKind>> columns = getImporter().getColumns();
			List<ActionKind> flags = new ArrayList<>();
			for (ImportColumn<Participant,ActionKind> column: columns) {
				column.validate(column.formatValue(table1Row), participantView, flags);
			}
			participant.copyFrom(participantView.getParticipant());
			if (table1Row.hasGroupName()) {
				participant.getPseudonym().setPushId(table1Row.getGroupName());
			}
		}

		// Extensions run on every imported participant, new or existing, right before it is saved.
		Initializer.getExtensions().process(participant, getImporter().getColumns(), table1Row);
		participant.save();
	}

	@Override
	protected ActionKind createRecord() {
		return new ActionKind(survey);
	}

	@Override
	public void execute() {
		// Cleared so a new run does not show the previous run's remaining time.
		estimatedRemaining = null;
		super.execute();
	}

	@Override
	public String getName() {
		String name = Participant.getPluralLabelAccusative();
		if (updateMode) {
			return name + "daten aktualisieren";
		}
		return name + "daten importieren";
	}

	/**
	 * Sets the same field as setParticipants; importRecord removes entries from this list as it
	 * fills them.
	 */
	public void setPreloadedParticipants(List<Participant> toUpdate) {
		this.preloadedParticipants = toUpdate;
	}
}
