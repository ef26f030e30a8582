/*
 * Stacks one view per questionnaire item in a single vertical GridBag column. The views are
 * created by the ViewFactory2 in load, which passes the filter to each one and indexes it by
 * question in rowsByQuestion. Views that are DisplayControllers are registered so that
 * applyOptions reaches them. load must run before refresh or setVisibleColumns, because both read
 * the navigator it stores. scrollToQuestion keeps one active row and refreshes the one it
 * replaces.
 */
package SourceFile;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;

public class QuestionGroupPanel extends QuestionPanel2 implements HasFilter, DisplayController, RefreshListener {

    private ViewFactory2 renderer;
    private String title;
    /**
     * Holds only the items for which the factory returned a view.
     */
    private HashMap<SurveyItem2, QuestionView> rowsByQuestion = new HashMap<SurveyItem2, QuestionView>();
    private StatisticsModel filter;
    private QuestionView activeRow;
    private GridBagConstraints gridConstraints = new GridBagConstraints();
    private String subtitle;
    /**
     * The views that applyOptions passes display options to.
     */
    private List<DisplayController> answerListeners = new ArrayList<DisplayController>();

    protected ViewNavigator data;

    protected List<JCheckBox> checkBoxes;
    /**
     * The last visibility passed to setVisibleColumns, five columns all shown at first, and
     * applied again by refresh.
     */
    boolean [] visibleColumns = { true, true, true, true, true };

    public QuestionGroupPanel(MainWindow2 owner, String title, ViewFactory2 renderer, StatisticsModel filter) {
        super(owner); 
        setLayout(new GridBagLayout());
        this.title = title;
        this.renderer = renderer;
        this.filter = filter;
        // Each view ends its grid row and stretches across the full width, so the views stack
        // vertically.
        gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridConstraints.anchor = GridBagConstraints.LINE_START;
        gridConstraints.weightx = 1;
    }

    public void load(ViewNavigator data) {
        this.data = data;
        Questionnaire2 list = data.getQuestionList();
        Iterator qs = list.getItemIterator();
        while (qs.hasNext()) {
            SurveyItem2 q = (SurveyItem2) qs.next();
            QuestionView row = renderer.createView(q, list);
            // Items the factory returns no view for are skipped and stay out of rowsByQuestion.
            if (row != null) {
                if (filter != null) {
                    row.onEvent(filter);
                }
                add(row.asComponent(), gridConstraints);
                rowsByQuestion.put(q, row);
                registerRow(q, row);
            }
        }
    }

    public void onEnter() {
    }

    public void onExit() {
    }

    public String getTitle() {
        return title;
    }

    /**
     * The question must have a view from load, otherwise activeRow is null. The scroll target is
     * padded 20 pixels above and below; for example, bounds at y 300 with height 100 become y 280
     * with height 140.
     */
    public void scrollToQuestion(SurveyItem2 question) {
        clearActiveRow();
        activeRow = rowFor(question);
        activeRow.clear();
        Rectangle r = activeRow.asComponent().getBounds();
        r.height += 40;
        r.y -= 20;
        scrollRectToVisible(r);
    }

    protected void registerRow(SurveyItem2 question, QuestionView row) {
        if (row instanceof DisplayController) {
            answerListeners.add((DisplayController) row);
        }
    }

    public QuestionView rowFor(SurveyItem2 q) {
        return rowsByQuestion.get(q);
    }

    public StatisticsModel getFilter() {
        return filter;
    }

    /**
     * Refreshing the old row before dropping it restores it after clear was called on it in
     * scrollToQuestion.
     */
    public void clearActiveRow() {
        if (activeRow != null) {
            activeRow.refresh();
            activeRow = null;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        // Falls back to the base class's empty subtitle while none has been set.
        return subtitle != null ? subtitle : super.getSubtitle();
    }

    public boolean isRendererSupported() {
        return renderer.isSupported();
    }

    public boolean isSupported(String id) {
        // Histogram pages that allow empty answers accept every flag; the base allowsEmptyAnswer
        // returns false, so only subclasses turn this on.
        if (renderer instanceof HistogramFactory && allowsEmptyAnswer()) {
            return true;
        } else {
            return renderer.supportsFlag(id);
        }
    }

    protected boolean allowsEmptyAnswer() {
        return false;
    }

    public void applyOptions(DisplayOptions options) {
        for (DisplayController row : answerListeners) {
            row.applyOptions(options);
        }
    }

    public void refresh() {
        // Applies the stored visibility again to the current views.
        setVisibleColumns(visibleColumns);
    }

    public void setVisibleColumns(boolean[] visibility) {
        // The caller's array is stored as it is, so later changes the caller makes to it take
        // effect on the next refresh.
        visibleColumns = visibility;

        QuestionnaireFilter filter = data.getDocument();
        List views = new ArrayList();
        // Questions yielded by the document are excluded from the update; when the document is
        // null, every view is updated.
        if (filter != null) {
            Iterator it = filter.questionIterator();
            while (it.hasNext()) {
                Question2 q = (Question2) it.next();
                QuestionView view = rowFor(q);
                views.add(view);
            }
        }
        // Only views not collected above receive the visibility array.
        for (QuestionView view : rowsByQuestion.values()) {
            if (!views.contains(view)) {
                view.updateVisibility(visibility);
            }
        }
    }

    public void setCheckBoxes(List<JCheckBox> checkBoxes) {
        this.checkBoxes = checkBoxes;
    }

    /**
     * Pages filtered by level check boxes (significance, correlation strength) draw a legend icon
     * beside each diagram.
     */
    public boolean hasLegend() {
        return checkBoxes != null;
    }

    public boolean isCollapsible() {
        // Overrides the base default of false.
        return true;
    }
}
