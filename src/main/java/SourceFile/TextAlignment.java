package SourceFile;

import org.jetbrains.annotations.NonNls;

/**
 * Alignments carry a database id, a separate numeric code and a localized label fixed at enum
 * initialization.
 */
public enum TextAlignment implements Identifiable
{
    /**
     * Codes do not follow declaration order: LEFT 0, CENTER 1, RIGHT 2, JUSTIFIED 3. Code
     * consumers rely on these numbers, not on ordinal().
     */
    LEFT("left", 0, Messages.getString("textalignment.left")),
    RIGHT("right", 2, Messages.getString("textalignment.right")),
    CENTER("center", 1, Messages.getString("textaligment.centered")),
    JUSTIFIED("justified", 3, Messages.getString("textalignment.justify"));

    /**
     * The identifier used in the database.
     */
    private String dbId;

    private int code;

    /**
     * A human-readable label for display purposes.
     */
    private String displayName;

    private TextAlignment(@NonNls String dbId, int code, String displayName)
    {
        this.dbId = dbId;
        this.code = code;
        this.displayName = displayName;
    }

    @Override
    public String getDbId()
    {
        return dbId;
    }

    @Override
    public String getDisplayName()
    {
        return displayName;
    }

    public String getLabel()
    {
        return displayName;
    }

    public int getCode()
    {
        return code;
    }

    /**
     * The code as the PDF layout takes it: the codes equal the paragraph alignments of the PDF
     * library (left 0, center 1, right 2, justified 3).
     */
    public int getValue()
    {
        return code;
    }

    /**
     * Unknown or null ids fall back to LEFT instead of failing, so stale stored values silently
     * become left-aligned.
     */
    public static TextAlignment fromDbId(@NonNls String dbId)
    {
        for (final TextAlignment item : values())
        {
            if (item.getDbId().equals(dbId))
            {
                return item;
            }
        }
        return getDefault();
    }

    @Override
    public String toString()
    {
        return getLabel();
    }

    public static TextAlignment getDefault()
    {
        return LEFT;
    }
}
