/*
 * Lists the two choices for the gap between checkboxes and the surrounding borders, each pairing a
 * stored id, a spacing from LayoutMetrics and a German label that both getDisplayName and getLabel
 * return. The default is MIN when Initializer.isUnizensusMode() is true, otherwise NORMAL.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import org.jetbrains.annotations.NonNls;

public enum CheckboxClearance implements Identifiable
{
    MIN("min", LayoutMetrics.MIN_BOX_PADDING, "Mindestabstand"),
    NORMAL("normal", LayoutMetrics.BOX_PADDING, "Normaler Abstand");

    private String dbId;

    private float spacing;

    private String displayName;


    private CheckboxClearance(@NonNls String dbId, float spacing, String displayName)
    {
        this.dbId = dbId;
        this.spacing = spacing;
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

    public float getSpacing()
    {
        return spacing;
    }

    /**
     * Matches the stored id exactly and case-sensitively; a null or unknown id returns
     * getDefault() instead of throwing, so a bad id quietly becomes MIN or NORMAL.
     */
    public static CheckboxClearance fromDbId(@NonNls String dbId)
    {
        for (final CheckboxClearance item : values())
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

    public static CheckboxClearance getDefault()
    {
        return Initializer.isUnizensusMode() ? MIN : NORMAL;
    }
}
