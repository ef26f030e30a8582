package SourceFile;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;

/**
 * The states of a ServerJob as are the entries in serverjoblog:state.
 * These constants MUST NOT be changed as their codes are stored in serverjoblog:state.
 */
@SuppressWarnings("MethodMayBeStatic")
public enum JobState {
	/**
	 * The codes are stored in the database and fromCode looks them up. Abnormal states keep an
	 * error report in result instead of regular output.
	 */
	OK(0, "Erfolgreich", false),
	ERROR(1, "Fehler", false),
	ANALYZED(2, "Analysiert", false),
	INTERNAL_ERROR(3, "Interner Fehler", true),
	NOTHING_TODO(4, "Nichts zu tun", false),
	CANCELED(5, "Abgebrochen", true),
	TEMP_ERROR(6, "Temporärer Fehler", true);

	private final int code;
	private final String label;
	private final boolean abnormal;

	JobState(int code, @NonNls String label, boolean abnormal) {
		this.code = code;
		this.label = label;
		this.abnormal = abnormal;
	}

	public static JobState fromCode(int code) {
		// An unknown code throws NoSuchElementException, so a row with an unlisted state cannot be
		// loaded.
		return StreamEx.of(values()).filterBy(JobState::getCode, code).findAny().orElseThrow();
	}

	public int getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}

	/** Same as {@link #getLabel()}: the German name shown in job lists. */
	public String getDisplayName() {
		return getLabel();
	}

	public boolean isAbnormal() {
		return abnormal;
	}
}
