/*
 * Remembers the index of one page thumbnail and, when the mouse is released over it, selects that
 * index in PageFactory.
 */
package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PageClickListener extends MouseAdapter {

    private int pageIndex;

    public PageClickListener(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        PageFactory.getInstance().selectIndex(pageIndex);
        super.mouseClicked(e);
    }
}
