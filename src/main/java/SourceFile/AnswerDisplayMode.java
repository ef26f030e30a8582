/*
 * Lists the ways answer choices can be shown. Each mode has a stored key, a user-facing label, a
 * description and a flag for whether answers are laid out in columns. fromDbId maps a stored key
 * back to a constant, and listAll filters the constants by the column flag.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;

public enum AnswerDisplayMode
{
    DROP_DOWN_BOX("drop_down", "Aufklappmen\u00fc", "Die Antworten erscheinen in einem Aufklappmen\u00fc", false), ONE_COL("one_col", "Untereinander",
            "Die Antworten erscheinen Zeile f\u00fcr Zeile, eine Antwort pro Zeile", true), SIDE_BY_SIDE("side_by_side", "Nebeneinander", "Die Antworten erscheinen nebeneinander", true);

    private String dbId;

    private String displayName;

    private String description;
    private boolean columnar;

    /**
     * columnar is true for the line-by-line and side-by-side modes and false for the drop-down
     * box.
     */
    AnswerDisplayMode(@NonNls String dbId, String displayName, String description, boolean columnar)
    {
        this.dbId = dbId;
        this.displayName = displayName;
        this.description = description;
        this.columnar = columnar;
    }

    public String getDbId()
    {
        return dbId;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * Same as {@link #getDbId()}: the key under which the mode is stored.
     */
    public String getKey()
    {
        return dbId;
    }

    /**
     * Same as {@link #fromDbId(String)}.
     */
    public static AnswerDisplayMode fromKey(@NonNls String key)
    {
        return fromDbId(key);
    }

    /**
     * Scans values() in order and returns null when no constant has the given key, including for a
     * null argument.
     */
    public static AnswerDisplayMode fromDbId(@NonNls String dbId)
    {
        for (AnswerDisplayMode cur : values())
        {
            if (cur.getDbId().equals(dbId))
            {
                return cur;
            }
        }
        return null;
    }

    @Override
    public String toString()
    {
        return getDisplayName();
    }

    public boolean isColumnar()
    {
        return columnar;
    }

    /**
     * Builds a new list in declaration order on each call. With true it holds ONE_COL and
     * SIDE_BY_SIDE; with false it holds all three constants.
     */
    public static List<AnswerDisplayMode> listAll(boolean columnarLayoutsOnly)
    {
        List<AnswerDisplayMode> result = new ArrayList<AnswerDisplayMode>();

        for (AnswerDisplayMode curMode : values())
        {
            if (!columnarLayoutsOnly || curMode.isColumnar())
                result.add(curMode);
        }
        return result;
    }

}
