/*
 * Transfer handler that, for a group with exactly two children whose first child is a valid exam
 * part, sends drops into that exam part; other targets use the parent's resolution, and the
 * transfer type is whatever CatalogPerspective.getSelectedIndex returns.
 */
package SourceFile;

/**
 * Drag'n'Drop Handler, bei dem Einschlussbloecke als Ziel beruecksichtigt werden.
 */
public class PaperCellRenderer extends ElementTransferHandler2 {
    protected PaperCellRenderer(BaseTreeView view, boolean doImport, boolean doExport) {
        super(view, doImport, doExport);
    }

    @Override
    protected QuestionBlock<?> resolveBlock(QuestionBlock<?> target) {
        if (target.isGroup() && target.getChildCount() == 2) {
            Item<?> e = target.getElement(0);

            if (e.isExamPart() && e.getExamPart().isValid()) {
                return e.getExamPart();
            }
        }

        return super.resolveBlock(target);
    }

    @Override
    protected int getTransferType() {
        return CatalogPerspective.getSelectedIndex();
    }
}
