/*
 * Holds the final layout settings of one item: sort order, required flag, column count, row span
 * and a DuplexAdjustment returned by getRenderer, plus an optional prefix and suffix part.
 * buildItems puts together the parts in the order prefix, spacer, suffix. Null parts are skipped,
 * so it returns between zero and three elements.
 */
package SourceFile;

import java.util.ArrayList;

public class LayoutItem
{
    private final int sortOrder;
    private final boolean hasSpacer;
    private final boolean required;
    private final int columns;
    private final int rowSpan;
    private final DuplexAdjustment duplex;
    private final PageParkSink prefix;
    private final PageParkSink suffix;
    
    public LayoutItem( int sortOrder, boolean hasSpacer, boolean required, int columns, int rowSpan, DuplexAdjustment duplex )
    {
        // Without prefix and suffix, buildItems can yield at most the spacer.
        this( sortOrder, hasSpacer, required, columns, rowSpan, duplex, null, null );
    }
    
    public LayoutItem( int sortOrder, boolean hasSpacer, boolean required, int columns, int rowSpan,
            DuplexAdjustment duplex, PageParkSink prefix, PageParkSink suffix )
    {
        this.sortOrder = sortOrder;
        this.hasSpacer = hasSpacer;
        this.required = required;
        this.columns = columns;
        this.rowSpan = rowSpan;
        this.duplex = duplex;
        this.prefix = prefix;
        this.suffix = suffix;
    }
    
    public int getSortOrder()
    {
        return sortOrder;
    }

    public boolean isRequired()
    {
        return required;
    }

    public int getColumns()
    {
        return columns;
    }

    public int getRowSpan()
    {
        return rowSpan;
    }

    public DuplexAdjustment getRenderer()
    {
        return duplex;
    }

    /**
     * Each call returns a new list, and when hasSpacer is set it also creates a new
     * TwoPageMergeAction.
     */
    public ArrayList<PageParkSink> buildItems()
    {
        ArrayList<PageParkSink> result = new ArrayList<>();
        
        if ( prefix != null )
            result.add( prefix );

        if ( hasSpacer )
            result.add( new TwoPageMergeAction() );
        
        if ( suffix != null )
            result.add( suffix );
    
        return result;
    }
}
