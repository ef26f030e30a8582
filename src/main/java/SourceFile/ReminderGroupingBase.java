package SourceFile;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import one.util.streamex.EntryStream;
import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for reminder {@link JobFactory}s that group recipient IDs by lecturer.
 */
abstract class ReminderGroupingBase implements JobFactory {

	/**
	 * Builds groups of recipient IDs. The groups are determined either by all lecturers of the
	 * course or by the first lecturer of each recipient's vote.
	 *
	 * @param course the target course
	 * @param ids the IDs of all recipients for the target course
	 * @return a list of groups of recipient IDs
	 */
	@NotNull
	protected static List<RecipientIdGroup> buildRecipientGroups(Course course, List<Integer> ids) {
		// Lecturer-based modes give one group per lecturer, each holding all IDs.
		if (isGroupedByDoz(course)) {
			return StreamEx.of(course.getAllLecturers())
				.map(t -> RecipientIdGroup.fromRecipient(t, ids)).toList();
		} else {
			// Every ID must have a vote entry. Otherwise the get below returns null.
			Map<Integer, SurveyParticipation> votes = VoteRepository.loadVoteMap(ids);
			Map<Integer, Set<Integer>> recipientMap = new HashMap<>();

			// Groups recipients by the ID of their first appointed person. Recipients without one
			// are dropped. Example: IDs 1 and 3 under person 10 and ID 2 under 11 give 10:{1,3}
			// and 11:{2}.
			for (Integer recipientId : ids) {
				Person firstDoz = votes.get(recipientId).getFirstAppointment();

				if (firstDoz == null) {
					continue;
				}

				recipientMap.computeIfAbsent(firstDoz.getId(), (k) -> new HashSet<>()).add(recipientId);
			}
			return EntryStream.of(recipientMap).map(RecipientIdGroup::fromEntry).toList();
		}
	}

	protected static List<Integer> collectIds(Course evaluation) {
		// The returned list must be mutable, because pending extra IDs are appended when the
		// setting applies.
		List<Integer> evaIds = VoteRepository.findRawIdsWithoutToken(evaluation);
		if (EvalMode.INCLUDE_PENDING.appliesTo(evaluation.getEvaluation()))
			evaIds.addAll(ExtraSources.collectExtraIds(evaluation, false));
		return evaIds;
	}

	private static boolean isGroupedByDoz(Course evaluation) {
		ParallelMode parallelMode = ParallelModes.getParallelMode(evaluation);
		return parallelMode == ParallelMode.ALL_DOZ_TOGETHER || parallelMode == ParallelMode.ITERATE_DOZ;
	}
}
