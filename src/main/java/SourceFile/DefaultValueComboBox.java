package SourceFile;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.logging.Logger;

/**
 * Eine Klasse, die eine generische Combobox kapselt. Neben den Werten, die vom Mutterobjekt übernommen werden,
 * kann außerdem ein Default Wert angegeben werden um das darüber liegende Objekt unverändert zu lassen und
 * die Leerauswahl um die Daten des Mutterobjektes als Defaultwert zu ersetzten.
 *
 *
 *
 * @param <T> Object, das in der Combobox dargestellt werden soll.
 *            ACHTUNG: Dient nicht zum editieren von Daten.
 */
public class DefaultValueComboBox<T> extends AutoSizeComboBox {


    /**
     * Combo with an optional "no change" entry and either a default label or a null entry in front
     * of the items.
     */
    private static final Logger logger30 = Logger.getLogger(DefaultValueComboBox.class.getName());
    private String nullItem;
    private String defaultLabel;
    protected List<T> items;
    private boolean showNoChange = false;
    private String noChangeLabel = "Keine Änderungen";

    /**
     * Instanziiert eine DefaultValueComboBox mit einer ChangeListerner
     *
     * @param changeListener Values Change Listener, der bei einer Änderung der angezeigten Werte betätigt wird.
     */
    public DefaultValueComboBox(ValueChangeListener changeListener) {
        super(changeListener);
    }

    /**
     * Instanziiert eine leere DefaultValueComboBox
     */
    public DefaultValueComboBox() {
    }

    /**
     * Setzt den Wert, der für die Null-Belegung verwendet wird.
     *
     * @param nullItem String, der den leeren Wert symbolisiert
     */
    public void setNullItem(String nullItem) {
        this.nullItem = nullItem;
    }

    /**
     * Setzt die Opitionen der Combobox mit den zuvor gesetzten Items
     *
     * @param defaultValue Defaultwert, wenn zuvor ein Wert ausgewählt wurde.
     *                     Dieser Wert wird mit Messages.getString("zensuscombodefault.default") formatiert.
     * @param current      Aktuell ausgewählter Wert. Bei einer leeren Auswahl kann stattdessen der nullItem artikel übernommen werden.
     */
    public void setValues(T defaultValue, T current) {
        setOptions(items, defaultValue, current);
    }

    /**
     * Setzt die Opitionen der Combobox
     *
     * @param items        Tabelle der Objekte, die als Inhalte angeboten werden sollen
     * @param defaultValue Defaultwert, wenn zuvor ein Wert ausgewählt wurde.
     *                     Dieser Wert wird mit Messages.getString("zensuscombodefault.default") formatiert.
     * @param current      Aktuell ausgewählter Wert. Bei einer leeren Auswahl kann stattdessen der nullItem artikel übernommen werden.
     */
    public void setOptions(List<T> items, T defaultValue, T current) {
        // Default label and null entry cannot both exist, because both stand for an empty
        // selection.
        if (defaultValue != null && nullItem != null)
            throw new IllegalStateException("trying to set default on combo with empty entry");

        clearItems();
        // Order of entries: no-change label, default label or null entry, then the items.
        if (showNoChange) addItem(noChangeLabel);
        if (defaultValue != null) {
            // A new label String is made on each call; getSelectedValue compares it by identity,
            // so an item with equal text is not mistaken for it.
            defaultLabel = Messages.getString("zensuscombodefault.default", new Object[]{defaultValue});
            addItem(defaultLabel);
        } else defaultLabel = null;

        if (nullItem != null) addItem(nullItem);
        this.items = items;
        addItems(items);
        // addItems already set the prototype; this repeats it after the extra labels are included.
        setPrototypeToLongest();
        setSelectedItem(current);
    }

    /**
     * Setzt die Auswahl der ComboBox auf das übergebene Item.
     * Wird hier jedoch das Defaultelement auf null gesetzt, wird entweder das leere Item oder das Default Item gesetzt
     *
     * @param selectedItem Item, das selektiert werden soll
     */
    @Override
    public void setSelectedItem(final Object selectedItem) {
        if (selectedItem != null) {
            super.setSelectedItem(selectedItem);
            return;
        }
        if ((nullItem != null || defaultLabel != null))
            super.setSelectedItem((Objects.requireNonNullElse(nullItem, defaultLabel)));
    }


    @SuppressWarnings("unchecked")
    public T getSelectedValue() {
        final Object sel = getSelectedItem();
        // Label entries compare by identity, so they give null even when an item has the same
        // text.
        if (sel == defaultLabel || sel == noChangeLabel) return null;
        if (sel == nullItem) return null;
        return (T) sel;
    }


    /**
     * Same as {@link #getSelectedValue()}.
     */
    public T getValue() {
        return getSelectedValue();
    }

    /**
     * Same as {@link #getSelectedValue()}.
     */
    public T calculateWidth() {
        return getSelectedValue();
    }

    /**
     * Same as {@link #setOptions(List, Object, Object)}.
     */
    public void setChoices(List<T> items, T defaultValue, T current) {
        setOptions(items, defaultValue, current);
    }

    public void setValue(T newValue) {
        if (newValue == null && (nullItem != null || defaultLabel != null)) setSelectedItem(null);
        else if (items.contains(newValue)) setSelectedItem(newValue);
    }

    public boolean isNoChangeSelected() {
        return getSelectedItem() == noChangeLabel;
    }

    /**
     * Setzt die Items, die als Auswahl angeboten werden
     *
     * @param items Tabelle der Objekte, die als Inhalte angeboten werden sollen
     */
    public void setItems(T[] items) {
        // The array backs the fixed-size list, so later writes to the array show up here.
        this.items = Arrays.asList(items);
    }

    /**
     * Setzt die Items, die als Auswahl angeboten werden
     *
     * @param items Liste der Objekte, die als Inhalte angeboten werden sollen
     */
    public void setItemList(List<T> items) {
        this.items = items;
    }

    /**
     * When showNoChange is set to true, a String object containing the string noChangeLabel is listed as the first element in the
     * combobox.
     *
     * @param b if true, noChangeLabel (default = "Keine Änderungen") is shown as the first element in the list.
     * @see DefaultValueComboBox#noChangeLabel
     */
    public void setShowNoChange(boolean b) {
        showNoChange = b;
    }
}
