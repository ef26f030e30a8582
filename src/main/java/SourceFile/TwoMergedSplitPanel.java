/*
 * PdfSplitPanel variant that only offers the modes ONE_MERGED and TWO_MERGED; it takes all field
 * handling from PdfSplitPanel.
 */
package SourceFile;

public class TwoMergedSplitPanel extends PdfSplitPanel {
    public TwoMergedSplitPanel() {
        super();
    }

    @Override
    protected PdfCompositionMode[] getModes() {
        return new PdfCompositionMode[] { PdfCompositionMode.ONE_MERGED, PdfCompositionMode.TWO_MERGED };
    }
}
