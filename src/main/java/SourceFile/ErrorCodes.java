/*
 * Holds the message-key constants for error responses and decides whether a course's responses
 * have used up its participant quota. isUsageLimitReached applies the limit only in the project
 * edition and only when the course's evaluation has a checked group; in every other case it
 * answers false.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.concurrent.ConcurrentHashMap;

public class ErrorCodes {
	public static final ErrorKey NONE = new ErrorKey(null);
	private static final ErrorKey RESULT_ACCESS_DENIED = new ErrorKey("errorMsg.resultAccessDenied");
	private static final ErrorKey RESULTS_NOT_PUBLIC = new ErrorKey("errorMsg.resultsNotPublic");
	public static final ErrorKey TOO_FEW_VOTES = new ErrorKey("errorMsg.tooFewVotes");
	public static final ErrorKey TOKEN_REQUIRED = new ErrorKey("errorMsg.token.required");
	private static final ErrorKey TOKEN_NOT_VALID_FOR_EVAL = new ErrorKey("errorMsg.tokenNotValidForEval");
	private static final ErrorKey INVALID_PARAMETERS = new ErrorKey("errorMsg.invalidParameters");
	private static final ErrorKey TOKEN_NO_MORE_USAGES = new ErrorKey("errorMsg.tokenNoMoreUsages");
	private static final ErrorKey USAGES_EXCEEDED = new ErrorKey("errorMsg.usagesExceeded");
	private static final ErrorKey TOKEN_ALREADY_USED = new ErrorKey("errorMsg.tokenAlreadyUsed");
	private static final ErrorKey BLOCKED = new ErrorKey("errorMsg.blocked");
	private static final ErrorKey TOKEN_NOT_VALID = new ErrorKey("errorMsg.tokenNotValid");
	private static final ErrorKey SESSION_INVALID = new ErrorKey("errorMsg.sessionInvalid");


	private static final ConcurrentHashMap<Integer, Object> resultCache = new ConcurrentHashMap<>();

	/**
	 * A participant count of 0 means no limit. Example: 20 participants with 20 counted responses
	 * of any status give true, while 19 give false.
	 */
	public static boolean isUsageLimitReached(Course course) {
		if (Initializer.isProjectEdition() && course.getEvaluation().hasAnyCheckedGroup()) {
			int totalPossible = course.getParticipants();
			if (totalPossible == 0) {
				return false;
			}

			// Caches are dropped first so that countByStatus counts current responses rather than
			// a stale total.
			course.invalidateCaches();

			int totalUsed = course.countByStatus(ResponseCountType.ALL);
			return totalUsed >= totalPossible;
		}
		else
			return false;
	}

}
