/*
 * Holds the running sums of an EventStatistics load together with one language row. accumulate
 * folds the row into the sums and writes a ChangeCounter for the language into the owner's
 * languageStats map. The caller builds one accumulator from the current sums and the row, calls
 * accumulate once, and reads the new sums back through the getters. A second call adds the row to
 * the sums again, while the language counter only has its fields overwritten.
 */
package SourceFile;

import de.talvano.common.Language;

/**
 * Adds the vote counts of one language row to the running sums of an {@link EventStatistics} load
 * and stores the row's counts as the statistics of its language.
 * <p>
 * The counters follow the naming of {@link ChangeCounter}: accepted holds online votes, total the
 * extern votes, pending the page-1 scans, other the remaining scanned votes, failed the started
 * online questionnaires, ignored the online questionnaires only shown, and skipped the parked
 * paper entries.
 */
class RowAccumulator {

	private final EventStatistics owner;
	private final Language language;

	private int rowCount;
	private int acceptedCount;
	private int singlePaperCount;
	private int pendingCount;
	private int skippedCount;
	private int failedCount;
	private int ignoredCount;
	private int totalCount;

	/**
	 * Counts of this language row, fixed at construction. accumulate adds each one to the matching
	 * mutable sum above.
	 */
	private final int total;
	private final int online;
	private final int singlePapers;
	private final int paper;
	private final int paperParked;
	private final int pending;
	private final int onlineQuestShown;
	private final int extern;

	/**
	 * The first eight counts are the running sums so far (all tokenless rows, online, scanned
	 * votes, page-1 scans, parked, started online, shown online, extern); the last eight are the
	 * counts of this language row, in the order total, online, scanned votes, page-1 scans,
	 * parked, started online, shown online, extern.
	 */
	RowAccumulator(EventStatistics owner, int rowCount, int acceptedCount, int singlePaperCount, int pendingCount,
			int skippedCount, int failedCount, int ignoredCount, int totalCount, Language language,
			int total, int online, int singlePapers, int paper, int paperParked, int pending, int onlineQuestShown,
			int extern) {
		this.owner = owner;
		this.rowCount = rowCount;
		this.acceptedCount = acceptedCount;
		this.singlePaperCount = singlePaperCount;
		this.pendingCount = pendingCount;
		this.skippedCount = skippedCount;
		this.failedCount = failedCount;
		this.ignoredCount = ignoredCount;
		this.totalCount = totalCount;
		this.language = language;
		this.total = total;
		this.online = online;
		this.singlePapers = singlePapers;
		this.paper = paper;
		this.paperParked = paperParked;
		this.pending = pending;
		this.onlineQuestShown = onlineQuestShown;
		this.extern = extern;
	}

	/**
	 * Adds this row to the running sums and records its counts for its language.
	 *
	 * @return this accumulator, whose getters give the updated sums
	 */
	RowAccumulator accumulate() {
		rowCount += total;
		// Example: with acceptedCount 20 and online 5, getAcceptedCount returns 25 after this
		// call.
		acceptedCount += online;
		singlePaperCount += singlePapers;
		pendingCount += paper;
		skippedCount += paperParked;
		failedCount += pending;
		ignoredCount += onlineQuestShown;
		totalCount += extern;

		// A language seen for the first time gets a new counter stored in the owner's map. A known
		// language keeps its counter, but its fields are replaced, not added to.
		ChangeCounter counter = owner.languageStats.get(language);
		if (counter == null) {
			counter = new ChangeCounter();
			owner.languageStats.put(language, counter);
		}
		counter.accepted = online;
		counter.total = extern;
		counter.pending = paper;
		// other is the scanned votes minus the page-1 scans: 10 scanned votes with 4 page-1 scans
		// give 6.
		counter.other = singlePapers - paper;
		counter.skipped = paperParked;
		counter.failed = pending;
		counter.ignored = onlineQuestShown;
		return this;
	}

	int getRowCount() {
		return rowCount;
	}

	int getAcceptedCount() {
		return acceptedCount;
	}

	int getSinglePaperCount() {
		return singlePaperCount;
	}

	int getPendingCount() {
		return pendingCount;
	}

	int getSkippedCount() {
		return skippedCount;
	}

	int getFailedCount() {
		return failedCount;
	}

	int getIgnoredCount() {
		return ignoredCount;
	}

	int getTotalCount() {
		return totalCount;
	}
}
