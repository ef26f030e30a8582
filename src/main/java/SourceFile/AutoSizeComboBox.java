package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;

/**
 * JComboBox mit optionaler Prototype-Angabe.
 * Unterdrückt Selection Events mit unveränderten Selektionen.
 */
public class AutoSizeComboBox extends JComboBox {
    /**
     * Combo that sizes itself from a prototype text or its widest item and suppresses action
     * events while items are changed in bulk.
     */
    private static final Logger logger = Logger.getLogger(AutoSizeComboBox.class.getName());
    public static final ListCellRenderer defaultRenderer = new JComboBox().getRenderer();
    Object lastSelected;
    boolean fireActionEvents = true;
    private Dimension fixedPreferredSize;
    private String formatPrototype;
    String toolTip;
    boolean prototypeTruncated;
    boolean showTooltips;
    private boolean suppressPreferredWidth;
    private boolean autoTruncate = true;
    Formatter itemFormatter;
    Formatter tooltipFormatter;
    Object separatorItem;
    JSeparator separator;
    int separatorIndex;
    private boolean useItemWidth = true;
    private boolean inLayout;
    private int itemWidth;

    public AutoSizeComboBox(final Object[] items) {
        super(items);
        // The 24 'm' characters set a default width before any items are known.
        init("mmmmmmmmmmmmmmmmmmmmmmmm", null);
    }

    public AutoSizeComboBox() {
        init("mmmmmmmmmmmmmmmmmmmmmmmm", null);
    }

    public AutoSizeComboBox(final ValueChangeListener changeListener) {
        init("mmmmmmmmmmmmmmmmmmmmmmmm", changeListener);
    }

    public AutoSizeComboBox(final ValueChangeListener changeListener, final Vector<?> items) {
        super(items);
        init("mmmmmmmmmmmmmmmmmmmmmmmm", changeListener);
    }

    public AutoSizeComboBox(final ValueChangeListener changeListener, final List<?> items) {
        // Runs before init, so the width is computed here from the items while the prototype is
        // still the default.
        addItems(items);
        init("mmmmmmmmmmmmmmmmmmmmmmmm", changeListener);
    }

    public AutoSizeComboBox(final ValueChangeListener changeListener, final Object[] items) {
        super(items);
        init("mmmmmmmmmmmmmmmmmmmmmmmm", changeListener);
    }


    public AutoSizeComboBox(final ValueChangeListener changeListener, final String prototypeDisplayValue) {
        init(prototypeDisplayValue, changeListener);
        formatPrototype = prototypeDisplayValue;
    }

    public AutoSizeComboBox(final ValueChangeListener changeListener, final String prototypeDisplayValue, final Object[] items) {
        super(items);
        init(prototypeDisplayValue, changeListener);
        formatPrototype = prototypeDisplayValue;
    }

    /**
     * Ersetzt die Auswahlwerte einer Combo durch eine neue Liste und überprüft den Prototyp.
     * Bestehende Selektion wird dabei entfernt.
     *
     * @param itArray Auswahlwerte
     */
    public void setItems(final Collection<?> itArray) {
        replaceItems(itArray, true);
    }

    /**
     * Ergänzt die Auswahlwerte einer Combo durch eine neue Liste und überprüft den Prototyp
     *
     * @param itArray Auswahlwerte
     */
    public void addItems(final Collection<?> itArray) {
        appendItems(itArray, true);
    }

    /**
     * Ersetzt die Auswahlwerte einer Combo durch eine neue Liste
     *
     * @param itArray          Auswahlwerte
     * @param adjustPrototypes True, wenn die Prototypen neu berechnet werden sollen.
     */
    public void replaceItems(final Collection<?> itArray, boolean adjustPrototypes) {
        final boolean oldStatus = isFireActionEvents();
        // Events are off while the list is emptied so removal does not report a selection change;
        // appendItems restores the same saved state in its finally block.
        if (oldStatus) setFireActionEvents(false);
        removeAllItems();
        appendItems(itArray, adjustPrototypes);
        if (oldStatus) setFireActionEvents(true);
    }

    /**
     * Ergänzt die Auswahlwerte einer Combo durch eine neue Liste und überprüft den Prototyp
     *
     * @param itArray Auswahlwerte
     */
    public void setItemArray(Object[] itArray) {
        addItems(Arrays.asList(itArray));
    }


    /**
     * Stellt den Auswahlwerten die Einträge voran, die keine Auswahl bedeuten (z.B. {@code null}).
     *
     * @param noActionItems Einträge ohne Auswahl, in dieser Reihenfolge an den Anfang gesetzt
     */
    public void setDefaultAction(Object[] noActionItems) {
        final boolean oldStatus = isFireActionEvents();
        setFireActionEvents(false);
        try {
            for (int i = 0; i < noActionItems.length; i++) {
                insertItemAt(noActionItems[i], i);
            }
            calculateWidth();
        } finally {
            setFireActionEvents(oldStatus);
        }
    }

    /**
     * Ergänzt die Auswahlwerte einer Combo durch eine neue Liste
     *
     * @param itArray          Auswahlwerte
     * @param adjustPrototypes True, wenn die Prototypen neu berechnet werden sollen.
     */
    public void addItemArray(final Object[] itArray, boolean adjustPrototypes) {
        appendItems(Arrays.asList(itArray), adjustPrototypes);
    }


    /**
     * Ergänzt die Auswahlwerte einer Combo durch eine neue Liste
     *
     * @param itArray          Auswahlwerte
     * @param adjustPrototypes True, wenn die Prototypen neu berechnet werden sollen.
     */
    public void appendItems(final Collection<?> itArray, boolean adjustPrototypes) {
        final boolean oldStatus = isFireActionEvents();
        setFireActionEvents(false);
        try {
            for (final Object key : itArray) {
                super.addItem(key);
            }
            if (adjustPrototypes) setPrototypeToLongest();
            calculateWidth();
        } finally {
            // Restores the state from before the call, so nested calls inside replaceItems do not
            // switch events back on too early.
            setFireActionEvents(oldStatus);
        }
    }

    /**
     * Setzt den Prototyp auf den längsten formatierten Eintrag.
     */
    public void setPrototypeToLongest() {
        int maxLen = 0;
        String maxString = "";
        String text1;
        for (int i = 0; i < getItemCount(); i++) {
            final Object item = getItemAt(i);

            if (itemFormatter != null) text1 = itemFormatter.format(item);
            else text1 = String.valueOf(item);

            // Chooses by character count, not rendered pixel width; a shorter text of wide glyphs
            // may be the wider one.
            final int len = text1.length();
            if (len > maxLen) {
                maxLen = len;
                maxString = text1;
            }
        }
        setPrototype(maxString);
        calculateWidth();
    }

    @Override
    public void addItem(Object item) {
        super.addItem(item);
        calculateWidth();
    }

    /**
     * Entfernt alle Auswahloptionen
     */
    public void clearItems() {
        removeAllItems();
    }

    /**
     * Initialisiert die Combobox mit einem Prototyp-Wert und ensprechenden Listernern.
     *
     * @param prototypeDisplayValue Protototyp für die einheitliche Angabe der Größe
     * @param changeListener        Listener, der bei einer Änderung der Combobox aufgerufen wird.
     */
    private void init(String prototypeDisplayValue, final ValueChangeListener changeListener) {
        // The prototype is set before listeners and renderer are attached.
        setPrototype(prototypeDisplayValue);
        // Registered before the change listener, so the separator is skipped before a change is
        // reported.
        addActionListener(new SeparatorSkipListener(this));
        if (changeListener != null) addActionListener(new SelectionChangeListener2(this, changeListener));

        setRenderer(new ComboItemRenderer(this));
    }


    /**
     * Setzt die Auswahl und merkt sie als lastSelected
     *
     * @param itematpos Item, für das die Auswahl gesetzt werden soll
     */
    @Override
    public void setSelectedItem(final Object itematpos) {
        super.setSelectedItem(itematpos);
        // Remembering the selection here keeps programmatic selection from being reported again as
        // a user change.
        lastSelected = itematpos;
    }

    /**
     * Setzt die Auswahl und merkt sie als lastSelected
     *
     * @param lastSelectedIndex Index, der ausgewählt werden soll
     */
    @Override
    public void setSelectedIndex(final int lastSelectedIndex) {
        super.setSelectedIndex(lastSelectedIndex);
        lastSelected = getSelectedItem();
    }

    /**
     * Liefert den Wert, der bei der letzten internen Speicherung der Selektion gehalten wurde
     *
     * @return Letztes ausgewähltes Item
     */
    public Object getLastSelected() {
        return lastSelected;
    }

    /**
     * Mit diesem Parameter kann unterdrückt werden, dass Actionevents gefeuert werden
     *
     * @param fireActionEvents false, um Actionevents zu unterdrücken
     */
    protected void setFireActionEvents(final boolean fireActionEvents) {
        this.fireActionEvents = fireActionEvents;
    }

    public void setShowTooltips(boolean showTooltips) {
        this.showTooltips = showTooltips;
    }

    /**
     * Settingt wird die präferred size
     *
     * @param preferredSize gewünschte präferred Größe
     */
    @Override
    public void setPreferredSize(final Dimension preferredSize) {
        fixedPreferredSize = preferredSize;
        super.setPreferredSize(preferredSize);
    }

    /**
     * Liefert die bevorzugte Größe, bei einem StackOverflowError eine Ersatzgröße.
     *
     * @return Standardgröße für die combo
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension pref;
        try {
            pref = super.getPreferredSize();
        } catch (StackOverflowError e) {
            // Fallback size of 150 x 30 is used only if the superclass size computation recurses
            // too deeply.
            logger.log(Level.SEVERE, "Exception " + this.getClass());
            pref = new Dimension(150, 30);
        }
        return pref;
    }

    public void setPrototype(String prototypeDisplayValue) {
        if (prototypeDisplayValue == null)
            return;

        // Clears the computed size so getPreferredSize below recomputes it from the new prototype
        // instead of returning the stale value.
        if (fixedPreferredSize == null) super.setPreferredSize(null);

        // With a format prototype, any longer text is cut to that prototype plus "mm", and the
        // flag makes the renderer show tooltips.
        if (formatPrototype != null && prototypeDisplayValue.length() > formatPrototype.length()) {

            setPrototypeDisplayValue(formatPrototype + "mm");
            prototypeTruncated = true;

        } else if (autoTruncate && prototypeDisplayValue.length() > 70) {

            // Over 70 characters the text is cut to 70 before the "mm" padding is appended.
            prototypeDisplayValue = Stuff.truncate(prototypeDisplayValue, 70) + "mm";
            setPrototypeDisplayValue(prototypeDisplayValue);
            prototypeTruncated = true;

        } else {
            // "mm" adds a little room beyond the exact text width.
            setPrototypeDisplayValue(prototypeDisplayValue + "mm");
            prototypeTruncated = false;
        }

        if (fixedPreferredSize == null && !suppressPreferredWidth)
            super.setPreferredSize(getPreferredSize());

        revalidate();
        repaint();
    }

    public void setSuppressPreferredWidth(boolean suppressPreferredWidth) {
        this.suppressPreferredWidth = suppressPreferredWidth;
    }

    public void setAutoTruncate(boolean autoTruncate) {
        this.autoTruncate = autoTruncate;
    }

    /**
     * Setzt den Formatter für die angezeigten Einträge und aktualisiert den Renderer.
     *
     * @param formatter Formatter für die Einträge
     */
    public void setItemFormatter(Formatter formatter) {
        itemFormatter = formatter;
        // A combined renderer is only installed if none was set for the other formatter; init
        // already installs one in every constructor.
        if (tooltipFormatter == null && formatter != null)
            setRenderer(new ComboItemRenderer(this));
    }

    /**
     * Hier wird ein Formatter gesetzt, der einen erweiterten Tooltip liefert.
     *
     * @param formatter Formatter für die Tooltips
     */
    public void setTooltipFormatter(Formatter formatter) {
        tooltipFormatter = formatter;
        if (itemFormatter == null && formatter != null)
            setRenderer(new ComboItemRenderer(this));
    }

    public boolean isFireActionEvents() {
        return fireActionEvents;
    }

    /**
     * Setzt einen Tooltip für diese Combobox
     *
     * @param toolTip Tooltip für diese Combobox
     */
    @Override
    public void setToolTipText(String toolTip) {
        this.toolTip = toolTip;
        super.setToolTipText(toolTip);
    }

    /**
     * Setzt den Tooltip, ohne ihn als festen Tooltip dieser Combobox zu merken.
     *
     * @param toolTip anzuzeigender Tooltip
     */
    void setToolTipTextDirectly(String toolTip) {
        super.setToolTipText(toolTip);
    }


    /**
     * Sucht den ersten Eintrag in der Liste, der vom beim übergebneen Prädikat zutrifft und selektiert diesen
     *
     * @param test Prädikat, mit dem das passende Item gesucht wird.
     */
    public void selectFirstMatch(final Predicate<Object> test) {
        for (int i = 0; i < getItemCount(); i++) {
            Object md = getItemAt(i);
            if (test.test(md)) {
                setSelectedItem(md);
                return;
            }
        }
    }

    /**
     * Liefert die Größe dieser Combo Box, wobei die Breite mindestens die des breitesten Eintrags + "mm" ist
     * @return Größe, mindestens so breit wie der breiteste Eintrag
     */
    @Override
    public Dimension getSize() {
        final Dimension ret=super.getSize();
        // During layout the real size is reported so the layout is not disturbed; elsewhere the
        // width is at least that of the widest item.
        if (!inLayout && useItemWidth) {
            ret.width=Math.max(itemWidth, ret.width);
        }
        return ret;
    }

    private void calculateWidth() {
        if (!useItemWidth) {
            itemWidth=0;
            return;
        }
        int count=getItemCount();
        FontMetrics fm = getFontMetrics((getFont()));
        int maxW=0;

        for (int i=0;i<count;i++) {
            Object item=getItemAt(i);
            String n=itemFormatter==null?String.valueOf(item):itemFormatter.format(item);
            maxW=Math.max(maxW, fm.stringWidth(n));
        }
        // Widest formatted item plus the width of "mm", matching the prototype padding.
        itemWidth=maxW + fm.stringWidth("mm");
    }

    @Override
    public void doLayout() {
        try {
            inLayout = true;
            super.doLayout();
        } finally {
            inLayout = false;
        }
    }


    /**
     * Hiermit wird das Event nur gefeuert, wenn es gewünscht ist
     */
    @Override
    protected void fireActionEvent() {
        // With events off, the selection is still recorded so the next real event compares against
        // it.
        if (fireActionEvents) super.fireActionEvent();
        else lastSelected = getSelectedItem();
    }
}
