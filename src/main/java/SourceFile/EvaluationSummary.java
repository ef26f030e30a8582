/*
 * Sorts courses into rated, ignored and problem lists and sums their counts for status texts and
 * tooltips. The constructor compares each course's countAllIncludingPending value (participants)
 * with returnRate, which is the survey response count when Initializer.isQuestorPro() is true and
 * getParticipants() otherwise. Every course lands in exactly one list. Only rated courses feed
 * ratingCapacity and ratedParticipantSum, from which getPercentage derives the rate. The text
 * builders read these results and never change them.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EvaluationSummary {
	/**
	 * The cases are: participants 0 puts a course in ignoredList; participants above 0 with
	 * returnRate 0 also puts it in ignoredList; participants up to returnRate puts it in
	 * ratedList; participants above a positive returnRate puts it in problemList. Because of this,
	 * getCount equals the number of courses passed in.
	 */
	private List<Course> problemList = new ArrayList<>();
	private List<Course> ignoredList = new ArrayList<>();
	private List<Course> ratedList = new ArrayList<>();
	/**
	 * participantSum includes every course with participants above 0, ignored and problem courses
	 * too. The two rated sums cover ratedList only.
	 */
	private int participantSum = 0;
	private int ratingCapacity = 0;
	private int ratedParticipantSum = 0;

	public EvaluationSummary(Collection<Course> surveys) {
		for (final Course va : surveys) {
			int participants = va.countAllIncludingPending();
			int returnRate = Initializer.isQuestorPro()
					? ReturnRateTask2.countSurveyResponses(va)
					: va.getParticipants();

			// This course is not skipped with continue: its participants still enter
			// participantSum below, but neither later branch matches because returnRate is 0.
			if (returnRate == 0 && participants > 0)
				ignoredList.add(va);
			if (participants == 0) {
				ignoredList.add(va);
				continue;
			}

			participantSum += participants;
			// Example: participants 30 and returnRate 40 add 40 to ratingCapacity and 30 to
			// ratedParticipantSum, so the course ends up rated.
			if (participants <= returnRate) {
				ratingCapacity += returnRate;
				ratedParticipantSum += participants;
				ratedList.add(va);
			}

			if (returnRate > 0 && participants > returnRate) {
				problemList.add(va);
			}
		}
	}

	public int getCount() {
		return problemList.size() + ignoredList.size() + ratedList.size();
	}

	public int getIgnoredCount() {
		return ignoredList.size();
	}

	public int getRatingCapacity() {
		return ratingCapacity;
	}

	public int getRatedCount() {
		return ratedList.size();
	}

	public int getParticipantSum() {
		return participantSum;
	}

	public int getRatedParticipantSum() {
		return ratedParticipantSum;
	}

	/**
	 * Empty string when no course was rated, since ratingCapacity grows only for rated courses.
	 * Otherwise, for example, 30 of 40 gives 0.75, which Stuff.getPercentFormat formats.
	 */
	public String getPercentage() {
		return ratingCapacity == 0
				? ""
				: Stuff.getPercentFormat().format(
						(float) ratedParticipantSum
								/ (float) ratingCapacity);
	}

	public int getProblemCount() {
		return problemList.size();
	}

	/**
	 * The votes of all counted courses, pending ones included; same as
	 * {@link #getParticipantSum()}.
	 */
	public int getTotalVotes() {
		return participantSum;
	}

	/**
	 * Same as {@link #getPercentage()}.
	 */
	public String getResponseRate() {
		return getPercentage();
	}

	/**
	 * Same as {@link #getRatedParticipantSum()}: the ratings that the response rate counts.
	 */
	public int getRatingSum() {
		return ratedParticipantSum;
	}

	/**
	 * Same as {@link #getRatedCount()}: the courses used for the response rate.
	 */
	public int getUsedCount() {
		return getRatedCount();
	}

	/**
	 * Same as {@link #getCount()}.
	 */
	public int getCourseCount() {
		return getCount();
	}

	public String getStatusText() {
		// participantSum is 0 only when every course had participants 0.
		if (participantSum == 0)
			return "Keine Bewertungen";

		String ret = getPercentage();

		int problemCount = problemList.size();
		int ignoredCount = ignoredList.size();

		// Example: 2 problems and 1 ignored course yield the percentage followed by " (2 Probleme;
		// 1 Ignorierte)".
		if (problemCount > 0 || ignoredCount > 0) {
			StringBuilder builder = new StringBuilder();
			builder.append(ret);
			builder.append(" (");
			if (problemCount > 0) {
				builder.append(problemCount);
				builder.append(" Problem");
				builder.append(problemCount > 1 ? "e" : "");
				if (ignoredCount > 0)
					builder.append("; ");
			}
			if (ignoredCount > 0) {
				builder.append(ignoredCount);
				builder.append(" Ignorierte");
			}

			builder.append(")");

			ret = builder.toString();
		}
		return ret;
	}

	public String getStatusTextOrDash() {
		String ret = getPercentage();
		// "--" replaces the empty percentage that results when no course was rated.
		if (Stuff.isNullOrEmpty(ret))
			ret = "--";

		return ret;
	}

	@NotNull
	public String getTooltipHtml() {
		String tooltip = buildDetailsHtml();
		// buildDetailsHtml returns null only when all three lists are empty.
		if (tooltip == null)
			return "";

		final String boldStatus = HtmlTags
				.wrapBold(getStatusText())
				+ "<br/>";
		// replaceFirst inserts the bold status right after the first "<html>"; without that tag
		// the details come back unchanged.
		tooltip = tooltip.replaceFirst("<html>", "<html>" + boldStatus);
		return tooltip;
	}

	@Nullable
	public String buildDetailsHtml() {
		int ratedCount = getRatedCount();
		int ignoredCount = getIgnoredCount();

		StringBuilder builder = new StringBuilder();

		if (ratedCount > 0) {
			builder.append(ratedParticipantSum);
			builder.append(" Bewertungen von insgesamt ");
			builder.append(ratingCapacity);
			builder.append(" Teilnehmenden, in ");
			builder.append(ratedCount);
			builder.append(" Veranstaltung");
			if (ratedCount > 1)
				builder.append("en");
			builder.append("<br/>");
		}

		if (ignoredCount > 0) {
			builder.append(ignoredCount);
			builder.append(" Veranstaltung");
			if (ignoredCount > 1)
				builder.append("en wurden");
			else
				builder.append(" wurde");
			builder.append(" ignoriert, weil keine Bewertungen eingegangen sind oder keine Teilnehmenden-Zahl eingetragen ist");
			builder.append("<br/>");
		}

		if (!problemList.isEmpty()) {
			builder.append("Ignorierte Veranstaltungen mit mehr Bewertungen als Teilnehmenden:");
			builder.append("<br/>");
			for (final Course va : problemList) {
				builder.append(va.getKvvId());
				builder.append(" ");
				builder.append(va);
				builder.append("<br/>");
			}
		}

		// Null only when the constructor received no courses, because each course fills one of the
		// lists.
		if (ratedCount == 0 && ignoredCount == 0 && problemList.isEmpty())
			return null;
		String content = builder.toString();
		return HtmlTags.wrapHtml(content);
	}
}
