package SourceFile;

import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.DefaultTreeModel;

/**
 * Baummodell, das die fortlaufenden Nummern der nummerierten Fragen anzeigt.
 *
 */

public class NumberedTreeModel extends QuestionTree {
    /**
     * Maps element id to its number; ids not present get no title.
     */
    private Map<Long, Integer> numbers = new HashMap<Long, Integer>();
    private int counter = 0;

    public NumberedTreeModel(DefaultTreeModel model) {
        super(model);
    }

    /**
     * Berechnet für alle Elemente dieser Fragengruppe die Fragennummer. Das Ergebnis wird intern
     * zwischengespeichert (und <code>getTitle</code> liefert diesen Wert zurück).
     *
     * @param element das Element, für das alle Nummern berechnet werden sollen
     */
    public void assignNumbers(QuestionBlock<?> element) {
        // Reset first so numbers start at 1 on each call, e.g. three numbered questions in two
        // nested blocks yield 1, 2, 3 in depth-first order.
        numbers.clear();
        counter = 0;

        numberRecursive(element);

        // Published counts are the same map object that getTitle reads.
        QuestionChoiceComboBox.setCounts(numbers);
    }

    /**
     * Tiefensuche für das Nummerieren von direkten und Kinder-Elementen.
     * Zwischenschritt für <code>assignNumbers</code>.
     *
     * @param element das Element, für das die Nummerierung durchgeführt werden soll.
     */
    private void numberRecursive(Item<?> element) {
        int childCount = element.getChildCount();

        for (int idx = 0; idx < childCount; ++idx) {
            Item<?> child = element.getElement(idx);

            // Blocks are only descended into and never get a number themselves.
            if (child.isBlock()) {
                numberRecursive(child);
                continue;
            }

            if (child.isQuestion() && child.isNumbered()) {
                numbers.put(keyOf(child), ++counter);
            }
        }
    }

    /**
     * The key of an element in the number map; elements without an id share the key null.
     */
    private static Long keyOf(Item<?> element) {
        Integer id = element.getId();
        return id == null ? null : Long.valueOf(id);
    }

    /**
     * Liefert die berechnete Fragennummer, die für dieses Element angezeigt werden soll.
     *
     * @param element das relevante Element
     * @return die Nummer als Text, falls eine vergeben wurde, <code>null</code> sonst
     */
    @Override
    protected String getPrefix(Item<?> element) {
        Integer num = numbers.get(keyOf(element));
        return num != null ? num.toString() : null;
    }

    /**
     * Liefert an, ob dieses Baummodell Fragentitel anzeigen kann.
     * @return <code>true</code>
     */
    @Override
    protected boolean isPrefixEnabled() {
        return true;
    }
}
