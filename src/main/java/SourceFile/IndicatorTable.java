/*
 * Shows indicators grouped by question catalog in a two-column list editor, with catalogs on the
 * left and indicators on the right. The right column uses IndicatorFormatter only while
 * showFormatted is set. Each row gets an HTML tooltip with name, key, reference value and
 * questions, and getSelectedIndicators reports the selection in table order.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.awt.Component;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

import javax.swing.table.TableCellRenderer;

/**
 * Tabelle zur Darstellung von Indikatoren nach Katalog.
 */
public class IndicatorTable extends DualListEditor<FragenkatalogQuestionCatalog, Indicator> {

    /**
     * Indikatoren mit Referenzwert anzeigen?
     */
    private boolean showFormatted;
    /**
     * Formatter, der alle Indikatoren mit RW darstellt
     */
    static private final Formatter indicatorFormatter = new IndicatorFormatter();

    /**
     * Erzeugt eine neue Indikatorentabelle.
     */
    public IndicatorTable(SortedMap<FragenkatalogQuestionCatalog, List<Indicator>> indis, boolean showFormatted) {
        // The two strings are the column headings; the map supplies the catalog to indicator
        // grouping shown in the table.
        super("Katalog", "Indikator", indis);
        this.showFormatted = showFormatted;
    }

    @Override
    protected Formatter getRightFormatter() {
        // Without formatting the plain inherited formatter is used, so no reference value is
        // appended.
        if (!showFormatted) {
            return super.getRightFormatter();
        }
        // One static instance is shared by all tables, since the formatter keeps no state of its
        // own.
        return indicatorFormatter;
    }

    @Override
    protected String getToolTip(TableCellRenderer r, int row, int col) {

        // Baue den Tooltipp aus HTML zusammen
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        sb.append("<h3>");
        // The row number is used directly as an index into the inherited values list of right-hand
        // entries.
        Indicator i = values.get(row);
        sb.append(i.getName8(Language.CANONICAL_LANGUAGE));
        String key = IndicatorGroup.getIndicatorKey(i);
        // A key is appended after a slash only when Stuff.isEmpty(key, true) does not report it as
        // empty.
        if (!Stuff.isEmpty(key, true)) {
            sb.append(" / ");
            sb.append(key);
        }
        sb.append("</h3>");

        Double refValue = i.getRefValue();
        if (refValue != null) {
            // The reference value is denormalized between the database's best and worst values,
            // the same way IndicatorFormatter does it.
            Double value = Indicator.denormalize(refValue,
                    IndicatorOverview.getInstance().getBestValue(Application.getDatabase()),
                    IndicatorOverview.getInstance().getWorstValue(Application.getDatabase()));
            sb.append("<p>Referenzwert: ");
            sb.append(NumberFormat.getInstance().format(value));
            sb.append("</p>");
        }

        sb.append("<p>Besteht aus ");
        sb.append(i.getQuestionCount());
        sb.append(" Frage");
        // The n suffix turns Frage into Fragen only for more than one question.
        if (i.getQuestionCount() > 1) {
            sb.append("n");
        }
        sb.append(":");
        sb.append("<ul>");
        for (int k = 0; k < i.getQuestionCount(); k++) {
            sb.append("<li>");
            // Kürze die Frage auf 50 Zeichen.
            sb.append(Stuff.abbreviate(i.getQuestion(k).getText(
                    Language.CANONICAL_LANGUAGE), 50));
            sb.append("</li>");
        }
        sb.append("</ul>");
        sb.append("</html>");
        return sb.toString();
    }

    @Override
    public String getEmptyText() {
        return "Keine Indikatoren gefunden";
    }

    /**
     * Same as {@link #createComponent()}.
     */
    public Component getComponent() {
        return createComponent();
    }

    /**
     * Same as {@link #setData(java.util.Map)}.
     */
    public void setIndicators(SortedMap<FragenkatalogQuestionCatalog, List<Indicator>> indis) {
        setData(indis);
    }

    /**
     * The selected indicators in the order of the table, see {@link #getUnselectedValues()}.
     */
    public List<Indicator> getSelectedIndicators() {
        // Copying values and then keeping only selected entries preserves table order; for example
        // values [A, B, C] with selection {C, A} gives [A, C].
        List<Indicator> selected = new ArrayList<>(values);
        selected.retainAll(selectedValues);
        return selected;
    }
}
