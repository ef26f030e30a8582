/*
 * Lets the user type, for each group, which answers belong to it, as single entries, ranges or
 * comma lists. The constructor builds one labeled text field per group, fills it from the current
 * selection through SelectionUtils.formatSelection, and validates straight away, turning any
 * SelectionException into an error message. getGroups parses every field back into a boolean
 * array, and GroupFieldFocusListener2 runs the same check whenever a field loses focus. The
 * renderer colors the parsed groups with two highlight colors.
 */
package SourceFile;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;

class GroupAnswerPanel extends QuestionPanel3 {
    /**
     * Text fields in group order: field i is parsed into entry i of the list that getGroups
     * returns.
     */
    List<JTextField> fields;
    /**
     * Kept as a field so that getGroups and the focus listener can reach the answer list.
     */
    Question2 owner;

    protected GroupAnswerPanel(Question2 owner, List<boolean[]> groups, GroupingType groupingType, ResultAggregator settings) {
        super(owner, settings, "Bitte geben Sie f\u00fcr jede Gruppe die Zahlen oder Buchstaben der zugeh\u00f6rigen Antworten an." +
                "<ul>" +
                "<li>Eine einzelne Antwort k\u00f6nnen Sie direkt eingeben: <em>5</em></li>" +
                "<li>Bei Bereichen geben Sie bitte die erste und die letzte Antwort des Bereichs an, getrennt durch einen Bindestrich: <em>A-C</em></li>" +
                "<li>Mehrere Einzelantworten oder Bereiche bitte durch Komma trennen: <em>1,3-5,9</em></li>" +
                "</ul>" +
                "Jede Antwort darf in h\u00f6chstens einer Gruppe sein. Jede Gruppe muss mindestens eine Antwort enthalten.");
        // groupingType.getValue() is the number of groups and so the number of fields; groups
        // needs at least that many entries or get(i) throws.
        fields = new ArrayList<>(groupingType.getValue());
        this.owner = owner;
        JLabel label;

        for (int i = 0; i < groupingType.getValue(); i++) {
            JTextField field = new JTextField(SelectionUtils.formatSelection(groups.get(i), owner.getAnswers(),
                    owner.getAnswerFlags(settings)));
            field.addFocusListener(new GroupFieldFocusListener2(this));
            fields.add(field);

            label = WidgetFactory.getInstance().createPlainLabel();
            label.setText("Gruppe " + (i + 1) + ": ");
            label.setLabelFor(field);
            // split(2) puts the label and the field into one cell, and wrap on the field ends the
            // row, so each group gets its own line.
            add(label, new CC().split(2));
            add(field, new CC().growX().wrap());
        }
        // This check has to come after the loop because getGroups reads every field.
        try {
            checkGroups(getGroups(), this.owner.getAnswers(), true);
        } catch (SelectionException e) {
            setError(e.getLocalizedMessage());
        }
    }

    @Override
    protected List<boolean[]> getGroups() {
        List<boolean[]> groups = new ArrayList<>();
        boolean added = false;
        for (JTextField field : fields) {
            boolean[] group = SelectionUtils.parseSelection(field.getText(), owner.getAnswers(), this);
            if (group.length > 0){
                added = true;
            }
            groups.add(group);
        }
        // Null is returned only when every parsed group is empty. For example, three blank fields
        // give null, while one field holding 1 and two blank fields give a list of three arrays.
        return added ? groups : null;
    }

    @Override
    protected HistogramRenderer3 createRenderer() {
        ColoredRenderer renderer = new ColoredRenderer(ChartStyles.getDefaultChartOptions(), QuestionPanel4.getDefaultFont());
        List<Color> highlights = new ArrayList<>();
        // The first and second subset colors are the highlights for the groups that setRenderer
        // passes, in order, as filters.
        highlights.add(ChartStyles.colorOf("histogram.first.subset"));
        highlights.add(ChartStyles.colorOf("histogram.second.subset"));
        renderer.setHighlightColors(highlights);
        return renderer;
    }

    @Override
    protected void setRenderer(HistogramRenderer3 r) {
        ((ColoredRenderer)r).setHighlightFilters(getGroups());
    }
}
