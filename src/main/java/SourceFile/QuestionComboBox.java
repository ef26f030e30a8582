package SourceFile;

import java.util.Arrays;
import java.util.Collection;
import java.util.logging.Logger;

/**
 * Stellt eine Combo bereit, die entweder eine Liste an Items enthält,
 * wobei die Auswahl auf einzelne Items beschränkt ist  oder einen leeren Platzhalter,
 * wenn keine Liste vorhanden ist.
 * Wenn Items in der Combo enthalte sind, ist immer irgend ein Item selektiert.
 * Falls die Combox keinen Auswahlwert enthält, kann auf entsprechende Benutzerbedingungen geprüft werden.
 */
public class QuestionComboBox<T> extends AutoSizeComboBox {
    /**
     * Combo that shows a null option among the items, or a disabled placeholder entry when there
     * are none.
     */
    private static final Logger logger = Logger.getLogger(QuestionComboBox.class.getName());
    private boolean hasItems;
    private String nullItem;
    private String emptyItem;
    private String emptyTooltip;



    public QuestionComboBox(ValueChangeListener listener, String nullItem, String emptyItem) {
        super(listener);
        this.nullItem = nullItem;
        this.emptyItem = emptyItem;
        setShowTooltips(true);
        setSuppressPreferredWidth(true);
    }


    /**
     * Liefert, ob der leere Artikel ausgewählt ist.
     * Wenn die Auswahl nicht möglich ist, muss die Combobox eine Item enthalten und auf diesen Wert gesetzt sein
     *
     * @return Wahr, wenn der leere Artikel ausgewählt wurde
     */
    public boolean isEmptyItemSelected() {
        // True only when the placeholder is the single entry and selected, compared by identity.
        return getModel() != null && getModel().getSize() == 1 && getSelectedItem() == emptyItem;
    }


    public void setItemArray(final T[] values, boolean isNullOption) {
        setItems(Arrays.asList(values),isNullOption,0);
    }

    public void setItemsList(final Collection<T> values, boolean isNullOption) {
        setItems(values,isNullOption,0);
    }

    public void setItems(final Collection<T> values, boolean isNullOption, int position) {
        final boolean oFA = isFireActionEvents();
        // Events are muted for the whole rebuild so placeholder or null selection is not reported
        // as a change.
        if (oFA) setFireActionEvents(false);

        removeAllItems();

        if (values != null) {
            hasItems = !values.isEmpty();
            boolean addNull=isNullOption && nullItem != null;
            // Position 0 puts the null option first; without items it is added alone and selected.
            if (addNull && (!hasItems || position==0)) {
                addItem(nullItem);
                if (!hasItems) {
                    // super is used because this class's setSelectedItem ignores calls while there
                    // are no items.
                    super.setSelectedItem(nullItem);
                    setToolTipText(null);
                }

            }

            if (hasItems) {

                int index=0;
                for (final Object o : values) {
                    addItem(o);
                    if (addNull) {
                        index++;
                        // The null option follows the item whose one-based number equals position;
                        // a position greater than the item count adds it nowhere.
                        if (index==position) {
                            addItem(nullItem);
                        }
                    }
                }

                // Position -1 places the null option after all items.
                if (addNull && position == -1) addItem(nullItem);
                setToolTipText(null);

            } else if (!addNull) {

                addItem(emptyItem);
                super.setSelectedItem(emptyItem);
                setToolTipText(emptyTooltip);
            }

            // With a null values collection, hasItems and the enabled state stay as before.
            setEnabled(hasItems);
        }
        setPrototypeToLongest();

        if (oFA) setFireActionEvents(true);
    }


    /**
     * Ändert die Auswahl der Combo auf das Item, das selektiert werden soll.
     * Wenn versucht wird eine null-Value zu selektieren, wird null selektiert.
     * Ein vorheriger Aufruf von setItems muss erfolgt sein.
     *
     * @param selectedItem Item, das selektiert werden soll
     */
    @Override
    public void setSelectedItem(final Object selectedItem) {
        // Without items the placeholder or null option stays selected.
        if (!hasItems) return;
        if (selectedItem == null) {
            super.setSelectedItem(nullItem);
            return;
        }
        super.setSelectedItem(selectedItem);
    }

    /**
     * Der ausgewählte Wert dieser Combo Box. Kann z. B. auf equals geprüft werden. Null-Repräsentaion ist null.
     *
     * @return Ausgewählter Wert, null bei leerer Auswahl
     */

    @SuppressWarnings("unchecked")
    public T getSelectedValue() {
        final Object sel = getSelectedItem();
        if ((nullItem != null && sel == nullItem) || (emptyItem != null && sel == emptyItem)) return null;
        return (T) sel;
    }

    /**
     * Aktiviert die Komponente nur, wenn Items vorhanden sind.
     *
     * @param enabled Wahr, wenn die Komponente aktiviert werden soll.
     */
    @Override
    public void setEnabled(final boolean enabled) {
        // Items are required for enabling, whatever the caller asks for.
        super.setEnabled(hasItems && enabled);
    }
}
