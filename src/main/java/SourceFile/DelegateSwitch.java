/*
 * FormattingCellRenderer asks this for every cell to decide whether its delegate renderer takes
 * over.
 */
package SourceFile;

public interface DelegateSwitch {
    boolean useDelegate();
}
