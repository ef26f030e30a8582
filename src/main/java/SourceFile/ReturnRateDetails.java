/*
 * Details tab for the return-rate view: an HTML table of response counts for the selected targets
 * sits on the west, and a bold total for the whole task sits on the east. refresh rebuilds both
 * from the view's current selection and task. setData ignores its argument, so the content changes
 * only on refresh.
 */
package SourceFile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.Nullable;

class ReturnRateDetails extends ObservableTab<ReturnRateTarget> {

    /**
     * Two columns with a push gap between them; the dock constraints in the constructor pin the
     * pane and the label to opposite edges.
     */
    private final JPanel panel = new JPanel(
        new MigLayout(
            new LC(),
            new AC().gap("push"),
            new AC()
        )
    );
    private final JEditorPane detailsPane = SwingHelpers.createHtmlPane("");
    private final JLabel totalLabel = new JLabel();
    final ReturnRateView view;

    public ReturnRateDetails(ReturnRateView view) {
        this.view = view;
        // A read-only HTML pane without a border, on the view's background, so the table looks
        // like part of the panel.
        detailsPane.setEditable(false);
        detailsPane.setBackground(view.getBackground());
        detailsPane.setBorder(null);
        totalLabel.setFont(UiConstants.BODY_BOLD_FONT);
        totalLabel.setBackground(view.getBackground());
        totalLabel.setVerticalAlignment(SwingConstants.BOTTOM);

        panel.add(detailsPane, new CC().dockWest().gapX("5", "5").gapY("5", "5"));
        panel.add(totalLabel, new CC().dockEast().gapX("5", "5").gapY("5", "5"));
    }

    @Override
    public void setData(@Nullable ReturnRateTarget item) {
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    @Override
    public String getTabName() {
        return "Details";
    }

    @Override
    public String getTooltip() {
        return "Berechneter Rücklauf";
    }

    @Override
    public void refresh() {
        updateDetails();
        updateTotal();
    }

    private void updateDetails() {
        List<ReturnRateTarget> items = view.getSelectedItems();
        // With nothing selected, the table is hidden instead of being shown with zero counts.
        if (items.isEmpty()) {
            detailsPane.setText("");
            detailsPane.setVisible(false);
            return;
        }
        StringBuilder buf = new StringBuilder();
        appendHeader(buf);
        // For a single selection, the label comes from the course of view.isVisibleOnEnter(), not
        // from the list; several items are labelled Auswahl.
        String result = items.size() == 1 ? view.isVisibleOnEnter().getTarget().getName() : "Auswahl";
        appendRows(buf, String.format("Alle in %s", result), countByKind(items), countResponses(items));
        appendFooter(buf);
        detailsPane.setText(buf.toString());
        detailsPane.setVisible(true);
    }

    private StringBuilder appendHeader(StringBuilder buf) {
        buf.append("<html>");
        buf.append("<table>");
        buf.append("<tr>");
        buf.append(HtmlTags.wrapTableHeader("Bewertungsart"));
        buf.append(HtmlTags.wrapTableHeader("Anzahl"));
        // The Rücklauf header appears only when the task has data, the same condition appendRows
        // uses for its percentage cells, so the column counts match.
        if (view.task.hasData()) {
            buf.append(HtmlTags.wrapTableHeader("Rücklauf"));
        }
        buf.append("</tr>");
        return buf;
    }

    private StringBuilder appendFooter(StringBuilder buf) {
        buf.append("</table>");
        buf.append("</html>");
        return buf;
    }

    /**
     * @param label: Label to use for the ALL rating category
     */
    private StringBuilder appendRows(StringBuilder buf, String label, Map<ResponseCountType, Integer> all, int records) {
        for (ResponseCountType kind : ResponseCountType.values()) {
            // A kind with a positive count gets a row; ALL always gets one, even at zero.
            if (all.get(kind) > 0 || kind == ResponseCountType.ALL) {
                buf.append("<tr>");
                label = kind == ResponseCountType.ALL ? label : kind.getLabel();
                buf.append(HtmlTags.wrapTableCell(label));
                buf.append(HtmlTags.wrapTableCell(String.valueOf(all.get(kind))));
                if (view.task.hasData()) {
                    String percent;
                    // A dash replaces the percentage when there are no responses or when the count
                    // exceeds them. Otherwise 7 of 20 gives 7 / 20.0 * 100 = 35.0, which rounds to
                    // 35 %.
                    if (records == 0 || records < all.get(kind)) {
                        percent = "-";
                    } else {
                        percent = ((int) Math.round(all.get(kind) / (double) records * 100)) + " %";
                    }
                    buf.append(HtmlTags.wrapTableCell(percent));
                }
                buf.append("</tr>");
            }
        }
        return buf;
    }

    private Map<ResponseCountType, Integer> countByKind(List<ReturnRateTarget> items) {
        // Every kind is seeded with zero, so the lookups in appendRows and the additions below
        // always find a key.
        Map<ResponseCountType, Integer> all = new HashMap<>();
        for (ResponseCountType kind : ResponseCountType.values()) {
            all.put(kind, 0);
        }
        for (ReturnRateTarget item : items) {
            Course t = item.getTarget();
            for (ResponseCountType kind : ResponseCountType.values()) {
                // Adds each course's count for this kind to the running total across all selected
                // items.
                int num = t.countByStatus(kind);
                all.put(kind, all.get(kind) + num);
            }
        }
        return all;
    }

    private int countResponses(List<ReturnRateTarget> items) {
        // Sums the survey responses of all selected courses, giving 0 for an empty list; this is
        // the denominator for the percentages.
        return items.stream().mapToInt(item -> ReturnRateTask2.countSurveyResponses(item.getTarget())).reduce(0, (a, b) -> a + b);
    }

    /**
     * Updates the total return of the project.
     */
    private void updateTotal() {
        int total = view.task.getCount(ResponseCountType.ALL);
        // The rate is a fraction, so 0.456 becomes 46. Without data the rate text is empty, and
        // the label keeps the space left by the format.
        int percent = (int) Math.round(view.task.getRate(ResponseCountType.ALL) * 100);
        String rateText = view.task.hasData() ? " (" + percent + "%)" : "";
        totalLabel.setText(String.format("Gesamtrücklauf: %d %s", total, rateText));
    }

}
