/*
 * Fills the grid with one page of files, CELL_COUNT at a time, for the class at view.lastIndex and
 * the page view.state, both set through setPosition. It then works out the previous position
 * (rangeStart and rangeEnd) and the next position (currentStart and currentEnd), which enable the
 * back and next buttons. On the last page of the last class the next button reads finish.
 */
package SourceFile;

import java.io.File;
import java.util.List;

class ShowPageTask extends ActionTask {

    final VerifyView view;

    ShowPageTask(VerifyView view) {
        this.view = view;
    }

    @Override
    public void execute() {
        // The grid is hidden while its cells are refilled and shown again at the end.
        view.gridPanel.setVisible(false);
        AnswerCodeInfo clazz = view.classes.get(view.lastIndex);
        List<File> filesFor = view.filesByClass.get(clazz);
        view.summaryLabel.setText(HtmlTags.wrapHtml(HtmlTags.wrapH3(clazz.getCorrectDescription() + "<br/>" +
                Messages.getString("recodigitsview.visualverify"))));
        view.helpButton2.setVisible(true);
        view.resultLabel.setText(null);
        view.resultLabel.setVisible(false);
        view.sendButton.setVisible(false);
        // For example, if CELL_COUNT were 10 and the class had 25 files, state 2 would show
        // indices 20 to 24, and cells 5 to 9 would get null and appear empty.
        int startFile = view.state * VerifyView.CELL_COUNT;
        int endFile = Math.min((view.state + 1) * VerifyView.CELL_COUNT, filesFor.size());
        int index = startFile;
        for (int i = 0; i < VerifyView.CELL_COUNT; i++) {
            fireProgress(i, VerifyView.CELL_COUNT, "Lade " + view.getItemName(), "Lade " + view.getItemName());
            view.cells[i].showFile(index < endFile ? filesFor.get(index) : null);
            index++;
        }
        // On the first page of the first class, the previous position equals the current one, so
        // back is disabled. On the first page of a later class, it points to the previous class
        // with getPageCountFor of that class as the page.
        if (startFile == 0) {
            if (view.lastIndex == 0) {
                view.rangeStart = view.lastIndex;
                view.rangeEnd = view.state;
            } else {
                view.rangeStart = view.lastIndex - 1;
                view.rangeEnd = view.getPageCountFor(view.rangeStart);
            }
        } else {
            view.rangeStart = view.lastIndex;
            view.rangeEnd = view.state - 1;
        }
        // On the last page of a class, next goes to page 0 of the following class. On the last
        // page of the last class, next gets the 32767 marker.
        if (endFile == filesFor.size()) {
            if (view.lastIndex == view.classes.size() - 1) {
                // 32767 marks that there is no further page
                view.currentStart = view.lastIndex;
                view.currentEnd = 32767;
            } else {
                view.currentStart = view.lastIndex + 1;
                view.currentEnd = 0;
            }
        } else {
            view.currentStart = view.lastIndex;
            view.currentEnd = view.state + 1;
        }
        // Each button is enabled only when its target differs from the current class and page.
        view.backButton.setEnabled(view.rangeStart != view.lastIndex || view.rangeEnd != view.state);
        view.nextButton.setEnabled(view.currentStart != view.lastIndex || view.currentEnd != view.state);
        if (view.currentEnd == 32767) {
            view.nextButton.setText(Messages.getString("recodigitsview.finish"));
        } else {
            view.nextButton.setText(Messages.getString("recodigitsview.next"));
        }
        view.backButton.setVisible(true);
        view.infoPanel.setVisible(true);
        view.gridPanel.setVisible(true);
        view.gridPanel.repaint();
        view.infoPanel.repaint();
    }

    @Override
    public String getName() {
        return view.getLoadingText();
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    /**
     * These values are written into the view, so PageStripComponent and the next execute both read
     * the new position.
     */
    public void setPosition(int index, int state) {
        view.lastIndex = index;
        view.state = state;
    }
}
