package SourceFile;

/**
 * Modes for ResetExamAction; the first four change local data, the last three concern the
 * server-side online exam.
 */
public enum ExamResetMode {
	
		/** Reset only the permutations */
		ONLY_PERMUTATIONS,
		/** Delete only the results */
		ONLY_RESULTS,
		/** Delete the results and questionnaires */
		RESULTS_AND_XML,
		/** Delete the results, questionnaires and participants */
		RESULTS_XML_AND_PARTICIPANTS,
		/** Reset exam on server */
		RESET_ONLINE_EXAM,
		/** Delete exam on server */
		DELETE_ONLINE_EXAM,
		/** Do not delete anything on the server but remove the exam from the configuration. */
		UNLINK_ONLINE_EXAM;
		
	}
