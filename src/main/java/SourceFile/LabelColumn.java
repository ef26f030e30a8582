/*
 * Column of ranking entries showing each entry's sort name under the constructor's label; it keeps
 * NumericColumn's cells and default left alignment, since getAlignment is not overridden.
 */
package SourceFile;

import java.text.DecimalFormat;
import java.util.logging.Logger;

public class LabelColumn extends NumericColumn
{
	private static final Logger LOGGER = Logger.getLogger(LabelColumn.class.getName());

    private String label;

    public LabelColumn(String label)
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
    String formatValue(RankingEntry2 pr, int line, DecimalFormat format)
    {
        return pr.getSortName();
    }
}
