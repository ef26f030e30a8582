/*
 * Defines two answer orders, row by row and column by column, each with a stored key and a label.
 * distribute rearranges a list so that a renderer filling a grid row by row shows the items in
 * column order. hasGaps tells whether column order leaves a column short for a given answer count
 * and column count. ceilDiv supplies the row arithmetic for both.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public enum AnswerOrder2 implements Identifiable
{
    LEFT_RIGHT_UP_DOWN("lrud", "Von links nach rechts"),
    UP_DOWN_LEFT_RIGHT("udlr", "Von oben nach unten");


    private static final Logger LOGGER = Logger.getLogger(AnswerOrder2.class.getName());

    private final String dbId;

    private final String displayName;

    AnswerOrder2(@NonNls String dbId, String displayName)
    {
        this.dbId = dbId;
        this.displayName = displayName;
    }

    public static AnswerOrder2 defaultOrder()
    {
        return LEFT_RIGHT_UP_DOWN;
    }

    /**
     * Same as {@link #defaultOrder()}.
     */
    public static AnswerOrder2 getDefault()
    {
        return defaultOrder();
    }

    @Override
    @NotNull
    public String getDbId()
    {
        return dbId;
    }

    @Override
    @NotNull
    public String getDisplayName()
    {
        return displayName;
    }

    @Override
    public String toString()
    {
        return getDisplayName();
    }

    /**
     * For UP_DOWN_LEFT_RIGHT, each row takes every rows-th item, and a null goes into each empty
     * grid slot except the very last one. Example: seven items a to g in 3 columns give 3 rows and
     * 9 slots, so the result is a d g b e null c f. The list comes back unchanged for the row-wise
     * order, for one column, for null input, or when there are at least as many columns as items.
     */
    public <T> List<T> distribute(List<T> items, int columns)
    {
        if (this == LEFT_RIGHT_UP_DOWN || columns == 1 || items == null)
        {
            return items;
        }

        int size = items.size();
        if (columns >= size)
        {
            return items;
        }

        int rows = ceilDiv(size, columns);

        List<T> result = new ArrayList<T>();
        int totalSlots = rows * columns;

        for (int row = 0; row < rows; row++)
        {
            for (int i = row; i < totalSlots; i += rows)
            {
                if (i < size)
                {
                    result.add(items.get(i));
                } else if (i < totalSlots - 1)
                {
                    result.add(null);
                }

            }
        }

        return result;
    }

    public static AnswerOrder2 fromDbId(@NonNls String dbId)
    {
        for (AnswerOrder2 cur : values())
        {
            if (cur.getDbId().equals(dbId))
            {
                return cur;
            }
        }
        return null;
    }

    private static int ceilDiv(int number, int denominator)
    {
        double quotient = (double) number / denominator;
        return (int) Math.ceil(quotient);
    }

    /**
     * Example for column order: 5 answers in 4 columns need 2 rows, which fill only ceil(5 / 2) =
     * 3 columns, so the result is true. 7 answers in 3 columns need 3 rows, fill all 3 columns and
     * give false.
     */
    public boolean hasGaps(int size, int columnsConfigured)
    {
        final boolean partial;
        switch (this)
        {
        case UP_DOWN_LEFT_RIGHT:
        {
            if (columnsConfigured >= size)
            {
                partial = false; //only one row, never partial
            } else
            {
                int rows = ceilDiv(size, columnsConfigured);
                int fullColumns = ceilDiv(size, rows);
                partial = fullColumns != columnsConfigured;
            }
        }
        break;
        case LEFT_RIGHT_UP_DOWN:
            partial = false;
            break;
        default:
            throw new IllegalArgumentException("no such value:" + this);
        }

        return partial;
    }
}
