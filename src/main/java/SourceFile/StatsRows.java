/*
 * Collects the rows of one course's statistics query into nine parallel lists, so index i in every
 * list describes the same answer language. addRow appends to all the lists at once and clear
 * empties them all, which keeps the lists the same length. Readers in the package take the lists
 * directly by index.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

/**
 * The response counts of one course, one entry per answer language in each of the parallel lists
 * (rows of the statistics query of {@link EventStatistics}).
 */
public class StatsRows {
	final List<String> languageCodes = new ArrayList<>();
	final List<Integer> totals = new ArrayList<>();
	final List<Integer> onlineCounts = new ArrayList<>();
	final List<Integer> externCounts = new ArrayList<>();
	final List<Integer> singlePaperCounts = new ArrayList<>();
	final List<Integer> paperCounts = new ArrayList<>();
	final List<Integer> pendingCounts = new ArrayList<>();
	final List<Integer> onlineQuestShownCounts = new ArrayList<>();
	final List<Integer> paperParkedCounts = new ArrayList<>();

	/**
	 * Adds the current row of the statistics query; a count missing from the outer joins is 0.
	 */
	public void addRow(ResultSetWrapper rs) {
		// Every column is read and appended in the same call, so a row never sits in some lists
		// and not in others through this class.
		languageCodes.add(rs.getString("lang"));
		totals.add(rs.getInt("total"));
		onlineCounts.add(rs.getInt("online"));
		externCounts.add(rs.getInt("extern"));
		singlePaperCounts.add(rs.getInt("singlepapers"));
		paperCounts.add(rs.getInt("paper"));
		pendingCounts.add(rs.getInt("pending"));
		onlineQuestShownCounts.add(rs.getInt("onlinequestshown"));
		paperParkedCounts.add(rs.getInt("paperparked"));
	}

	/**
	 * Removes all rows, so the instance can take the next course's rows.
	 */
	public void clear() {
		// All nine lists are cleared together; clearing only some would leave the indexes out of
		// line.
		languageCodes.clear();
		totals.clear();
		onlineCounts.clear();
		externCounts.clear();
		singlePaperCounts.clear();
		paperCounts.clear();
		pendingCounts.clear();
		onlineQuestShownCounts.clear();
		paperParkedCounts.clear();
	}
}
