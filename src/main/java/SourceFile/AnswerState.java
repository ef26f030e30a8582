/*
 * Maps the integer codes stored as answer weights to five states and back, converts to and from
 * CheckState, and adds or drops the knockout flag. fromCode is the one decoding point: of,
 * adjustCode, mergeCode and hasKnockout all go through it, so a null or unknown code is read as
 * FALSE. matches puts TRUE with KO_TRUE and FALSE with KO_FALSE, which means NEUTRAL matches
 * neither side.
 */
package SourceFile;

import java.util.List;

public enum AnswerState {
	TRUE(1),
	NEUTRAL(-2),
	FALSE(0),
	KO_TRUE(-3), // KO steht für Knock Out
	KO_FALSE(-4);

	private final int code;

	AnswerState(int code2) {
		this.code = code2;
	}

	/**
	 * Next state: TRUE -> NEUTRAL (if negated is true) or FALSE, NEUTRAL -> FALSE,
	 * all others -> TRUE.
	 */
	public AnswerState flip(boolean negated) {
		// With negated true, repeated calls cycle TRUE, NEUTRAL, FALSE, TRUE; with negated false
		// they only alternate between TRUE and FALSE.
		switch (this) {
		case TRUE:
			if (negated) {
				return NEUTRAL;
			}
			return FALSE;
		case NEUTRAL:
			return FALSE;
		default:
			return TRUE;
		}
	}

	public int getCode() {
		return code;
	}

	public static AnswerState fromCode(Integer code2) {
		// The null test must come first, because comparing the Integer with an int unboxes it.
		if (code2 == null || code2 == FALSE.code) {
			return FALSE;
		} else if (code2 == NEUTRAL.code) {
			return NEUTRAL;
		} else if (code2 == TRUE.code) {
			return TRUE;
		} else if (code2 == KO_TRUE.code) {
			return KO_TRUE;
		} else if (code2 == KO_FALSE.code) {
			return KO_FALSE;
		}
		// Any other code, for example 5, also gives FALSE.
		return FALSE; // Fail-safe
	}

	/**
	 * Same as {@link #fromCode(Integer)}: the state stored as an answer's weight.
	 */
	public static AnswerState of(Integer code2) {
		return fromCode(code2);
	}

	public String codeAsString() {
		return String.valueOf(code);
	}

	public boolean matches(boolean word) {
		if (word) {
			return this == TRUE || this == KO_TRUE;
		}
		return this == FALSE || this == KO_FALSE;
	}

	public static AnswerState fromState(CheckState selected) {
		if (selected == CheckState.SELECTED) {
			return TRUE;
		} else if (selected == CheckState.DESELECTED) {
			return FALSE;
		}
		return NEUTRAL;
	}

	public CheckState toState() {
		if (this == TRUE || this == KO_TRUE) {
			return CheckState.SELECTED;
		} else if (this == FALSE || this == KO_FALSE) {
			return CheckState.DESELECTED;
		}
		return CheckState.NEUTRAL;
	}

	/**
	 * Keeps the truth value of the code and sets the knockout flag to ko; for example ko true with
	 * code 1 gives -3, and with NEUTRAL's -2 gives -4, because NEUTRAL does not match true.
	 */
	public static int adjustCode(boolean ko, int code) {
		AnswerState state = fromCode(code);
		if (ko) {
			if (state.matches(true)) {
				return KO_TRUE.code;
			}
			return KO_FALSE.code;
		}
		if (state.matches(true)) {
			return TRUE.code;
		}
		return FALSE.code;
	}

	/**
	 * Takes the truth value from state but keeps a knockout flag already in code; for example TRUE
	 * merged into -4 gives -3, and NEUTRAL always gives -2.
	 */
	public static int mergeCode(AnswerState state, int code) {
		if (state == NEUTRAL) {
			return NEUTRAL.code;
		}
		AnswerState current = fromCode(code);
		if (current == KO_TRUE || current == KO_FALSE) {
			return adjustCode(true, state.code);
		}
		return state.code;
	}

	/**
	 * Pairs keys and returnCodes by index up to the shorter list, and is true as soon as a KO_TRUE
	 * key is missing from selection or a KO_FALSE key is in it.
	 */
	public static boolean hasKnockout(List<String> keys, List<Integer> returnCodes, List<String> selection) {
		for (int i = 0; i < keys.size() && i < returnCodes.size(); ++i) {
			AnswerState state = AnswerState.fromCode(returnCodes.get(i));
			if (state == KO_TRUE) {
				if (!selection.contains(keys.get(i))) {
					return true;
				}
			} else if (state == KO_FALSE) {
				if (selection.contains(keys.get(i))) {
					return true;
				}
			}
		}
		return false;
	}

}
