/*
 * Page drop handler that differs from its parent only by reporting transfer type 512.
 */
package SourceFile;

public class ListCellPainter extends AbstractPageDropHandler {
    protected ListCellPainter(BaseTree view) {
        super(view);
    }

    @Override
    protected int getTransferType() {
        return 512;
    }
}
