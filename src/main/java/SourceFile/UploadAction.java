/*
 * Uploads scanned pages waiting in the store. execute loads the batch and groups ready pages and
 * pages needing correction separately into reports. It then pushes each group through one shared
 * PaperInsertTask while holding a lock on the current area. The setters must run before execute,
 * because uploadAll copies those flags into the insert task for every group list. Counters and
 * error sets feed buildSummary, which adds one HTML message per uploaded category to messages. In
 * single-level mode execute stops after grouping and leaves the reports to the getters.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unchecked")
public class UploadAction extends ActionTask {

	private static final Logger logger = Logger.getLogger(UploadAction.class
		.getName());

	/**
	 * Reused for every group; uploadAll reconfigures it and clears its cover state and inserted
	 * ids before each list.
	 */
	private PaperInsertTask options = new PaperInsertTask();

	/**
	 * Incremented before each group executes and decremented when it fails or a cover sheet was
	 * read; it covers only the latest uploadAll call.
	 */
	private int uploadedCount;
	/**
	 * Sum of getInsertedCount over the latest uploadAll call; a positive value adds the free-text
	 * image note to the summary.
	 */
	private int newImageCount;

	/**
	 * These three error sets are reset only in execute, so each summary within one run also lists
	 * errors from earlier categories.
	 */
	private HashSet<PageException> voteErrors;

	private HashSet<ParticipantLimitException> participationLimitErrors;

	private HashSet<PageLimitException> archivedErrors;

	private ArrayList<File> files;

	private ArrayList<File> otherFiles;

	/**
	 * Set by the caller, and also forced on when the batch holds a page that must be handled
	 * singly.
	 */
	private boolean pageMode;

	private boolean overwriteEnabled;

	private boolean singleLevel;

	private boolean mapped;

	private EmptySheetHandling mappingConfig;

	private Course project;

	/**
	 * Forwarded to the insert task through setMaxFileSize.
	 */
	private long delay;

	/**
	 * Taken from the batch count and printed in each summary as the not-uploaded count whenever it
	 * is positive.
	 */
	private int limitedCount;

	/**
	 * Replaced on each successful lock and stopped in uploadAll's finally block.
	 */
	private LockMonitorThread areaLocker;

	private WarningReport pseudonymGroups;

	private MatchReport noPseudonymGroups;

	private List<String> messages=new ArrayList<>();

	@Override
	public ActionTask getSecondaryAction() {
		return options;
	}

	@Override
	public void execute() throws DataException {

		// Fresh error sets for each run; the counters are reset later, in uploadAll.
		voteErrors = new HashSet<PageException>();
		archivedErrors = new HashSet<PageLimitException>();
		participationLimitErrors = new HashSet<ParticipantLimitException>();
		files = new ArrayList<File>();
		otherFiles = new ArrayList<File>();

		ScanBatch batch = Application.getScanStore().loadPagesIn(
			ProcessingStage.READY_FOR_UPLOAD);

		limitedCount = batch.getCount();
		fireProgress(1, getUploadTitle(), "Erkenne zusammenhängende Bögen");

		// The OR keeps a caller-set page mode even when no page is forced to single-page handling.
		pageMode |= RecFile.hasForcedSinglePage(batch.getAllPages());

		// A report stays unset when its page list is empty, which skips that category below and in
		// hasResults.
		if (!batch.getReadyPages().isEmpty()) {
			pseudonymGroups = RecFile.groupPages(batch.getReadyPages());
		}

		if (!batch.getNeedCorrectionPages().isEmpty()) {
			if (pageMode) {
				// Pages needing correction are grouped strictly in page mode and leniently
				// otherwise.
				noPseudonymGroups = RecFile.groupPagesStrict(batch
					.getNeedCorrectionPages());
			} else {
				noPseudonymGroups = RecFile.groupPagesLenient(batch
					.getNeedCorrectionPages());
			}
		}

		// in single level mode only the groups are detected
		if (singleLevel) {
			return;
		}

		if (pseudonymGroups != null) {
			uploadAll(pseudonymGroups.getEntries());
			messages.add(buildSummary("Bögen mit Pseudonym"));
			if (pageMode) {
				// A second category: the report's assignments are split into one-page sets and
				// uploaded separately.
				uploadAll(splitByAreas(pseudonymGroups.getAssignments()));
				messages.add(buildSummary("Seiten von unvollständigen "
					+ "Bögen mit Pseudonym"));
			}
		}

		if (noPseudonymGroups != null) {
			uploadAll(noPseudonymGroups.getEntries());
			// Example: on a QuestorPro build in page mode the heading reads "Seiten ohne
			// Pseudonym"; otherwise the empty text makes buildSummary omit the heading.
			String unitKey = Initializer.isQuestorPro() ? getUnitName()
				+ " ohne Pseudonym" : "";
			messages.add(buildSummary(unitKey));
		}

	}

	// one single-page set per page
	private List<PageFileSet> splitByAreas(
		Collection<PageFileSet> pseudonymGroups) {
		// Example: two sets holding three and two pairs give five sets, each with one pair as page
		// 1 and the original owner.
		List<PageFileSet> result = new ArrayList<PageFileSet>();
		for (PageFileSet page : pseudonymGroups) {
			for (ImgRecPair pair : page.getPairs()) {
				PageFileSet single = new PageFileSet(1, page.getOwner());
				single.addPage(1, pair);
				result.add(single);
			}
		}
		return result;
	}

	private void uploadAll(List<PageFileSet> pseudonymGroups)
		throws DataException {
		// Reapplying the caller's flags and clearing the task's per-run state before each list
		// keeps results of the previous list from carrying over.
		options.setLinkedUpload(pageMode);
		options.setCropWhitespace(overwriteEnabled);
		options.setFilterAnswers(mapped);
		options.setInsertMode(mappingConfig);
		options.setForcedCourse(project);
		options.setMaxFileSize(delay);
		options.clearCoverState();
		options.clearInsertedIds();

		// size is the progress denominator; the counters restart at zero so the summary that
		// follows reports only this list.
		int size = pseudonymGroups.size();
		uploadedCount = 0;
		newImageCount = 0;

		for (PageFileSet page : pseudonymGroups) {
			Area2 area = Application.getProject();
			// The area is read for each group, and a missing area aborts the whole upload before
			// any lock is taken.
			if (area == null) {
				throw new IllegalStateException("no area set");
			}
			// Locking happens outside the try, so a lock failure throws DetailedException without
			// running the finally block; with no user, or a role of none, locked is false.
			boolean locked = lockArea(area);

			try {

				options.setArea(area);
				options.setScanFiles(page.getRecFiles());
				options.setImageFiles(page.getImageFiles());
				// Counted before executing so progress includes the group in flight. Example: with
				// four groups, where the second throws PageException and the third reads a cover
				// sheet, the count ends at 2.
				uploadedCount++;
				fireProgress(uploadedCount, size, 10, 90, getUploadTitle(),
					"Übertrage... ");

				// Page, page-limit and participant-limit failures are recorded, and the loop
				// continues with the next group.
				try {
					options.execute();
					if (options.getCoverSheetRead()) {
						uploadedCount--;
					}
					newImageCount += options.getInsertedCount();
				} catch (PageLimitException e) {
					uploadedCount--;
					archivedErrors.add(e);
				} catch (PageException e) {
					uploadedCount--;
					voteErrors.add(e);
				} catch (ParticipantLimitException e) {
					uploadedCount--;
					participationLimitErrors.add(e);
				}

				// Cancellation is checked once per group, after that group's insert has finished
				// or failed.
				checkCanceled();
			} catch (AnswerRangeException e) {
				throw e;
			} catch (DataException e) {
				uploadedCount--;
				throw e;
			} finally {

				// Only a lock taken in this iteration is released: the monitor thread is told to
				// stop and the database lock for the area number is dropped.
				if (locked) {
					areaLocker.setRunning(false);
					LockDao.releaseLock(Application.getUser(),
						Initializer.getClientId(), area.getNumber());
				}
			}
		}

	}

	private boolean lockArea(Area2 area) throws DetailedException {
		boolean locked = false;

		User user = Application.getUser();

		// Without a user, or with a role of none, the upload proceeds unlocked and false is
		// returned.
		if (user != null && !user.getRole().isNone()) {
			try {
				LockDao.tryLockArea(Application.getUser(),
					Initializer.getClientId(), area.getNumber(),
					3, true);
				locked = true;
				// The monitor thread runs for as long as the lock is held; uploadAll stops it
				// after the group.
				areaLocker = new LockMonitorThread(area, true);
				areaLocker.setRunning(true);
				new Thread(areaLocker).start();

			} catch (LockException le) {

				// Every lock failure becomes a DetailedException; its detail names the other user
				// holding the lock, reports a technical failure that is also logged, or gives a
				// generic text.
				String message;
				if (le.getCode() == LockErrorCode.LOCKED_BY_OTHER_USER) {
					User lockingUser = User.getById(le.getNumber());
					String shortInfo = lockingUser.getShortInfo();
					message = Messages.getString("eval.er.couldnotlock.area.in.use", shortInfo,
						area.getName6());
				} else if (le.getCode() == LockErrorCode.SQLEXCEPTION) {
					message = Messages.getString("eval.er.couldnotlock.technical", area.getName6());
					logger.log(Level.SEVERE,
						"SQLException while locking DB: ", le.getSqlException());
				} else {
					message = Messages.getString("eval.er.couldnotlock.generic", area.getName6());
				}

				throw new DetailedException("Bögen können nicht hochgeladen werden", message);
			}
		}

		return locked;
	}

	@Override
	public boolean cancelable() {
		return true;
	}

	public WarningReport getPseudonymGroups() {
		return pseudonymGroups;
	}

	public MatchReport getNoPseudonymGroups() {
		return noPseudonymGroups;
	}

	/**
	 * False when both reports are unset or empty, as before execute or when the batch had no pages
	 * of either kind.
	 */
	public boolean hasResults() {
		return (noPseudonymGroups != null && !noPseudonymGroups.getEntries()
			.isEmpty())
			|| (pseudonymGroups != null && !pseudonymGroups.getEntries()
				.isEmpty());
	}

	@Override
	public String getName() {
		return "Hochladen";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		// Single-level runs only group pages, so a single progress level suffices.
		if (singleLevel) {
			return DuplexMode.SINGLE;
		} else {
			return DuplexMode.DOUBLE;
		}
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public void setPageMode(boolean pageMode) {
		this.pageMode = pageMode;
	}

	public void setOverwriteEnabled(boolean overwriteEnabled) {
		this.overwriteEnabled = overwriteEnabled;
	}

	public void setSingleLevel(boolean singleLevel) {
		this.singleLevel = singleLevel;
	}

	public void setMapped(boolean mapped) {
		this.mapped = mapped;
	}

	public void setMappingConfig(EmptySheetHandling mappingConfig) {
		this.mappingConfig = mappingConfig;
	}

	private String getUnitName() {
		// The unit word used throughout the summary: pages in page mode, sheets otherwise.
		if (pageMode) {
			return "Seiten";
		} else {
			return "Bögen";
		}
	}

	@NotNull
	private String buildSummary(String typeDescription) {
		StringBuilder b = new StringBuilder();

		if (!Stuff.isEmpty(typeDescription)) {
			b.append(HtmlUtils.wrapH2(typeDescription));
		}

		b.append("Das ");
		b.append(getUploadTitle());
		b.append(" der ");
		b.append(getUnitName());
		b.append(" ist abgeschlossen.");

		b.append("<br/>");
		b.append(getProcessedPrefix());
		b.append(getUnitName());
		b.append(": ");
		b.append(uploadedCount);

		if (newImageCount > 0) {
			b.append("<br/>");
			b.append(newImageCount);
			b.append(" neue Freitextbilder hochgeladen. "
				+ "Sie können diese noch in der Perspektive "
				+ "\"Rohdaten\" in der Sicht \"Abtippen\" anonymisieren.\"");
		}

		b.append("<br/>");
		if (limitedCount > 0) {
			b.append(getNotUploadedPrefix());
			b.append(getUnitName());
			b.append(": ");
			b.append(limitedCount);
			b.append(" (weil die Maximalanzahl der ");
			b.append(getUnitName());
			b.append(" erreicht ist)");
		}

		// The note heading appears only for vote or archived errors; participant-limit errors are
		// listed without it.
		if (!voteErrors.isEmpty() || !archivedErrors.isEmpty()) {
			b.append("<br/>");
			b.append("<br/>");
			b.append(HtmlUtils.wrapH3("Hinweis:"));
		}

		if (!voteErrors.isEmpty()) {
			appendVoteErrors(b, voteErrors);
		}

		if (!participationLimitErrors.isEmpty()) {
			appendLimitErrors(b, participationLimitErrors);
		}

		if (!archivedErrors.isEmpty()) {
			b.append("Folgende Pseudonyme gehören zu archivierten Befragten");
			b.append("<br/>");
			appendErrorList(b, archivedErrors);
		}
		return b.toString();
	}

	private void appendLimitErrors(StringBuilder b,
		HashSet<ParticipantLimitException> errors) {
		// Lists each course whose participation limit was reached, together with that limit.
		b.append("Für folgende " + Course.getTermNamePlural()
			+ " wurden nicht alle Bögen erfasst," + " da die Teilnahmebegrenzung erreicht war:");
		b.append("<br/>");
		b.append("<ul>");
		for (ParticipantLimitException le : errors) {
			Course project = le.getSession();
			b.append(HtmlUtils.wrapListItem(project.getName15()) + " (Begrenzung:"
				+ project.getParticipants() + ")");
		}
		b.append("</ul>");
	}

	private static void appendVoteErrors(StringBuilder b,
		HashSet<PageException> errors) {
		b.append(Messages.getString("uploadmany.er.votesexist", "oder online ausgefüllt"));
		b.append("<br/>");

		// Errors are grouped by their course's evaluation so each project gets one section;
		// HashMap iteration gives the sections no defined order.
		Map<Evaluation, Set<PageException>> perProject = new HashMap<Evaluation, Set<PageException>>();

		for (PageException error : errors) {
			Evaluation evaluation = error.getCourse().getProject();
			Set<PageException> projectErrors = perProject.get(evaluation);

			if (projectErrors == null) {
				projectErrors = new HashSet<PageException>();
				perProject.put(evaluation, projectErrors);
			}

			projectErrors.add(error);
		}

		for (Map.Entry<Evaluation, Set<PageException>> e : perProject.entrySet()) {

			b.append("<br/>");
			Evaluation evaluation = e.getKey();

			// A project heading is written when errors span several projects or the only one
			// differs from the current database; the subarea is named when it differs from the
			// current project.
			if (perProject.size() > 1
				|| !evaluation.equals(Application.getDatabase())) {
				b.append("<h4>");
				b.append("Projekt ");
				b.append(evaluation.getName());

				if (!evaluation.getArea().equals(Application.getProject())) {
					b.append(" (Teilbereich ");
					b.append(evaluation.getArea().getName6());
					b.append(")");
				}

				b.append("</h4>");
			}

			ParticipantType mode = evaluation.getParticipantType();

			// The explanation depends on the participant type: no mapping has its own text, and
			// every other type names its unit in the no-overwrite text.
			if (mode == ParticipantType.KNOWN_NO_MAPPING) {
				b.append(Messages.getString("uploadmany.er.nomapping"));
			} else {
				String unit;
				if (mode == ParticipantType.ANONYMOUS_GROUPS) {
					unit = Messages.getString("questorpro.participantstatuspersp.groups.bt");
				} else {
					unit = Messages.getString("questorpro.participantstatuspersp.bt");
				}

				b.append(Messages.getString("uploadmany.er.nooverwrite", unit));
			}

			b.append("<br/>");
			appendErrorList(b, e.getValue());
		}
	}

	private static void appendErrorList(StringBuilder b,
		Set<? extends Exception> errors) {
		// Each error's message becomes one list item, in set iteration order.
		b.append("<ul>");

		for (Exception error : errors) {
			b.append(HtmlUtils.wrapListItem(error.getMessage()));
		}

		b.append("</ul>");
	}

	/**
	 * Package-private texts used by buildSummary; a subclass in this package can override them to
	 * relabel the summary.
	 */
	String getProcessedPrefix() {
		return "Verarbeitete ";
	}

	String getNotUploadedPrefix() {
		return "Nicht hochgeladene ";
	}

	String getUploadTitle() {
		return "Hochladen";
	}

	public ArrayList<File> getFiles() {
		return files;
	}

	public void setProject(Course project) {
		this.project = project;
	}

	public List<String> getMessages() {
		return messages;
	}

}
