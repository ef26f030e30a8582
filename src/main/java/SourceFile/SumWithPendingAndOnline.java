/*
 * Adds online submissions to the base strategy's course and person counts. An online submission is
 * a rawdatavl row for the course with a non-null token and timerep equal to starttime, and it
 * counts only if its id passes the filter set.
 */
package SourceFile;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Vote count which also includes online votes.
 */
public class SumWithPendingAndOnline extends BaseSumStrategy {
	SumWithPendingAndOnline(List<Filter3> filters, boolean calculateMedian, DataSourceType dataType) {
		super(filters, calculateMedian, dataType);
	}

	@Override
	public int countOf(Course c) {
		return super.countOf(c) + votesOf(c);
	}

	private int votesOf(Course c) {
		// When hasData(true) is false, the course's stored ONLINE_QUEST_SHOWN count is used
		// instead of a query.
		if (!hasData(true)) {
			return c.countByStatus(ResponseCountType.ONLINE_QUEST_SHOWN);
		}
		Set<Integer> allowedIds = idsForOne(c);

		try (var pp = database.prepare("SELECT id FROM rawdatavl WHERE token IS NOT NULL AND timerep=starttime AND veranstaltungid=?")) {
			pp.setIntParam(1, c.getId());
			ResultSetWrapper rs = pp.executeQuery();
			int sum = 0;
			while (rs.next()) {
				if (containsOrAll(allowedIds, rs.getInt(1))) {
					sum++;
				}
			}
			return sum;
		}
	}

	@Override
	public int countOf(Course c, Person p, boolean tutor) {
		return super.countOf(c, p, tutor) + countOnlineForPerson(c, p, tutor);
	}

	private int countOnlineForPerson(Course c, Person p, boolean tutor) {
		if (isOutside(tutor, c, p)) {
			return 0;
		}
		// Online votes are added to a person only for tutor queries that isEligible accepts. Both
		// returning branches then give votesOf(c), so hasData does not change the result here.
		boolean filterSatisfiedForPerson = tutor && isEligible(c, p);
		if (filterSatisfiedForPerson && !hasData(true)) {
			return votesOf(c);
		}
		if (!filterSatisfiedForPerson) {
			return 0;
		}
		return votesOf(c);
	}

	@NotNull
	@Override
	public PendingState getMode() {
		return PendingState.WITH_PENDING_AND_ONLINE_SHOWN;
	}

	@Override
	public String toString() {
		return "SumAndPendingDataWithOnlineShown" + (hasData(false) ? "Filtered" : "");
	}
}
