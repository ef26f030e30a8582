/*
 * Shows the editor's question list in a single-selection list. Choosing an entry moves the editor
 * to that question in QUEST_ZOOM and refreshes the question view. showPage rebuilds
 * editor.questionList from the page and restores the selection to editor.questionIndex, unless the
 * editor is zoomed out.
 */
package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionListener;

class QuestionListPanel2 extends Box implements RecognizedPageView {
    private final JList<Object> questionJList;
    private final ListSelectionListener selectionListener;
    final RecoPanel editor;

    QuestionListPanel2(RecoPanel recoPanel) {
        super(BoxLayout.Y_AXIS);
        this.editor = recoPanel;
        add(SwingHelpers.createLeftAlignedRow(GuiFactory.createLabel2(Messages.getString("reco.quest.tab.correct.questions"))));
        this.questionJList = new JList<>();
        this.questionJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The editor's recoStateFactory serves as the label provider.
        this.questionJList.setCellRenderer(new QuestionCellRenderer(recoPanel, recoPanel.recoStateFactory));
        this.selectionListener = listSelectionEvent -> {
            // The index comes from the editor's getSelectedQuestionIndex, not from the event.
            recoPanel.setQuestionIndex(recoPanel.getSelectedQuestionIndex(), ZoomState.QUEST_ZOOM, true);
            recoPanel.updateQuestionView();
        };
        this.questionJList.addListSelectionListener(this.selectionListener);
        JScrollPane createScrollPane = GuiFactory.createScrollPane((Component) this.questionJList);
        // The vertical bar is always shown and the horizontal bar never, so long labels are
        // clipped instead of scrolling sideways.
        createScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        createScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        add(createScrollPane);
    }

    @Override
    public void showPage(AbstractRecognizedPage abstractRecognizedPage) {
        // The list is cleared even for a null page, which leaves it empty.
        this.editor.questionList.clear();
        int selectedIndex = -1;
        if (abstractRecognizedPage != null) {
            this.editor.collectQuestions();
            // Zoomed out means no entry is selected after the rebuild.
            if (this.editor.currentZoom != ZoomState.ZOOMED_OUT) {
                selectedIndex = this.editor.questionIndex;
            }
        }
        // Detach the listener so that rebuilding the model does not trigger a zoom
        this.questionJList.removeListSelectionListener(this.selectionListener);
        this.questionJList.setModel(new ObservableListModel<>(this.editor.questionList));
        if (selectedIndex != -1) {
            this.questionJList.setSelectedIndex(selectedIndex);
        } else {
            this.questionJList.clearSelection();
        }
        // The listener is reattached only after the selection is restored, so later user clicks
        // zoom again.
        this.questionJList.addListSelectionListener(this.selectionListener);
    }

    public JList<Object> getQuestionList() {
        return this.questionJList;
    }

    @Override // SourceFile.RecognizedPageView
    public Component getComponent() {
        return this;
    }
}
