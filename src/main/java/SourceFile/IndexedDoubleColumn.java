/*
 * Right-aligned numeric column showing, for each ranking entry, the rank stored at a fixed index,
 * titled with the label followed by the one-based index. A format from the caller formats the rank
 * directly; otherwise null, NaN and ordinary values are each handled, and when dialogs are
 * suppressed the id of the course at that index is appended.
 */
package SourceFile;

import com.lowagie.text.Element;

import de.talvano.common.Stuff;

import java.text.DecimalFormat;
import java.util.logging.Logger;

public class IndexedDoubleColumn extends NumericColumn
{
	private static final Logger LOGGER = Logger.getLogger(IndexedDoubleColumn.class.getName());

    private int index;
    private String label;

    public IndexedDoubleColumn(String label, int index)
    {
        this.label = label;
        this.index = index;
    }

    @Override
    float getWeight()
    {
        return 2f;
    }

    @Override
    String getTitle()
    {
        // A null label leaves just the number; label "R" with index 2 gives "R3".
        return (this.label == null ? "" : this.label) + (this.index + 1);
    }

    @Override
    boolean isNumeric()
    {
        return true;
    }

    @Override
    String formatValue(RankingEntry2 pr, int line, DecimalFormat format)
    {
        Double value = pr.getRank(this.index);
        // A format given by the caller is used before the NaN check; a null rank gives an empty string.
        if (format != null)
            return value == null ? "" : format.format(value);

        String text = "";

        // A null rank stays empty, NaN prints n/a and any other value goes through
        // Stuff.formatDouble.
        if (null != value)
        {
            if (value.isNaN())
            {
                text = "n/a";
            }
            else
            {
                text = Stuff.formatDouble(value);
            }
        }

        // Runs only on the path without a format, since the format branch returns first.
        if (SwingHelpers.getSuppressDialogs())
        {
            final Course courseOfThisDoubleColumn = pr.getCourse(index);

            // The suffix shows the course's checked id, e.g. "2.5 (dbId: 17)", or "(dbId: null)"
            // when the entry has no course at that index.
            final String add = " (dbId: " + (courseOfThisDoubleColumn == null ? null : courseOfThisDoubleColumn.getIdChecked()) + ")";

            text = text + add;
        }
        return text;
    }

    @Override
    int getAlignment()
    {
        return Element.ALIGN_RIGHT;
    }
}
