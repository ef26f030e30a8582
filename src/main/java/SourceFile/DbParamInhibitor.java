/*
 * Base for row conditions built from other conditions; it rejects a null array and stores the
 * given array as is.
 */
package SourceFile;

public abstract class DbParamInhibitor implements RowCondition {
    protected RowCondition[] inhibitors;

    protected DbParamInhibitor(RowCondition... inhibitors) {
        if(inhibitors == null)
            throw new IllegalArgumentException("DbParamInhibitors must not be null");
        this.inhibitors = inhibitors;
    }
}
