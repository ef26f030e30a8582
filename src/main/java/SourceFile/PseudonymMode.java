package SourceFile;

import java.util.EnumSet;

public enum PseudonymMode
{
	REUSE_PSEUDONYMS,

	NEW_PSEUDONYMS,

	UPDATE,

	EXPORT;

	/**
	 * Whether the mode imports participants; EXPORT is the only mode that does not.
	 */
	boolean isImport ()
	{
		return this != EXPORT;
	}

	boolean needsNewValues ()
	{
		// Only REUSE_PSEUDONYMS hides the pseudonym column.
		return EnumSet.of (NEW_PSEUDONYMS, UPDATE, EXPORT).contains (this);
	}
}
