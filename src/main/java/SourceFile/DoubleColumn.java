package SourceFile;

import com.lowagie.text.Element;

import de.talvano.common.Stuff;

import java.text.DecimalFormat;
import java.util.logging.Logger;

/**
 * Average column for a person rank. A format passed by the caller is used before the null check.
 */
public class DoubleColumn extends NumericColumn
{
	private static final Logger LOGGER = Logger.getLogger(DoubleColumn.class.getName());

    private String label;

    public DoubleColumn(String label)
    {
        this.label = label;
    }

    @Override
    float getWeight()
    {
        return 5f;
    }

    @Override
    String getTitle()
    {
        return this.label;
    }

    @Override
    boolean isNumeric()
    {
        return true;
    }

    @Override
    String formatValue(RankingEntry2 pr, int line, DecimalFormat format)
    {
        Double value = pr.getAverage();

        // With a format given, a non-null average is formatted by it.
        if (format != null && value != null)
            return format.format(value);

        // A null average prints as n/a, with or without a format.
        if (value == null)
            return "n/a";

        return Stuff.formatDouble(value);
    }

    @Override
    int getAlignment()
    {
        return Element.ALIGN_RIGHT;
    }
}
