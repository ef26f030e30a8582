/*
 * Chooses which areas a listing keeps by their archived state; matches returns whichever of the
 * two flags fits the given area.
 */
package SourceFile;

public enum ArchiveFilterMode
{

	NON_ARCHIVED(true, false),

	ARCHIVED(false, true),
	/*
	 * Inkludiere archivierte und inkludiere nicht-archivierte
	 */
	ARCHIVED_AND_NON_ARCHIVED(true, true);

	private boolean includeNonArchived;
	private boolean includeArchived;

	private ArchiveFilterMode(boolean b, boolean b2)
	{
		this.includeNonArchived = b;
		this.includeArchived = b2;
	}

	/**
	 * For example, ARCHIVED returns false for an area that is not archived.
	 */
	boolean matches(Area2 a)
	{
		if (a.isArchived())
		{
			return includeArchived;
		}
		return includeNonArchived;
	}

}
