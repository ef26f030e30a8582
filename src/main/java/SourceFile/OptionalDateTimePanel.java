/*
 * Lets the user set a date-time either to the current moment or through a minute-precision picker
 * dialog, shows it in a label and informs an optional listener of changes. The value field is the
 * only store: the buttons and setValue(Instant) update it, then updateLabel renders it and
 * notifies the listener whenever it is non-null. setValue(Date) only stores, without refreshing
 * the label or notifying.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.time.Instant;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Kombination eines Buttons ("Sofort") mit einem Button, der den Picker für das Datum öffnet.
 * Baut die Ausgabe selbst auf.
 * Speichert das Datum in einem Date.
 */
public class OptionalDateTimePanel extends ScrollablePanel {
    /**
     * Not final because initialize creates it instead of the constructor.
     */
    private DayPickerDialog picker;
    private JLabel label;
    @Nullable
    private Date value;

    private final ValueChangeListener listener;

    public OptionalDateTimePanel() {
        this(null);
    }

    public OptionalDateTimePanel(ValueChangeListener listener) {
        // initialize runs before the listener is assigned, so the field is still null during
        // afterInit; the button lambdas read it only when clicked, by which time it is set.
        initialize();

        this.listener = listener;
    }

    private void initialize() {
        this.picker = new DayPickerDialog(PickerUnit.MINUTE);

        label = GuiFactory.createLabel2("");
        add(label);
        addNowButton();
        add(GuiFactory.createButton("Wählen", evt -> {
            picker.setVisible(true);
            // The picker's date is read right after setVisible(true) returns.
            value = picker.getSelectedDate();
            updateLabel();
            if (listener != null) {
                listener.valueChanged();
            }
        }));

        // Called last, after the label and both buttons have been added.
        afterInit();
    }

    /** Fügt den "Sofort"-Button hinzu.
     * @see OptionalDateTimePanel#afterInit()
     */
    protected void addNowButton() {
        add(GuiFactory.createButton("Sofort", evt -> {
            value = new Date();
            updateLabel();
            if (listener != null) {
                listener.valueChanged();
            }
        }));
    }

    /** Wird in {@link #initialize() initialize} am Ende aufgerufen; Unterklassen können hier Anpassungen vornehmen.
     */
    protected void afterInit() {

    }

    public void updateLabel() {
        // A null value shows the italic empty text and notifies no one; only the non-null branch
        // calls notifyChanged.
        if (Objects.nonNull(value)) {
            label.setText(Stuff.formatDateTime(value));
            notifyChanged();
        } else {
            label.setText(HtmlTags.wrapHtml(HtmlTags.wrapItalic(getEmptyText())));
        }
    }

    /**
     * Overridable text for the empty state.
     */
    protected String getEmptyText() {
        return "(keine Angabe)";
    }

    public void setValue(Instant time) {
        // Built first so that both branches can pass the current moment to picker.setLimit.
        final Calendar now = toCalendar(Instant.now().toEpochMilli());

        if (Objects.nonNull(time)) {
            final long timeAsMillis = time.toEpochMilli();
            value = new Date(timeAsMillis);
            final Calendar timeAsCalendar = toCalendar(timeAsMillis);
            picker.setSelectedCalendar(timeAsCalendar);
            picker.setLimit(now);
            notifyChanged();
        } else {
            value = null;
            // Clearing the value points the picker at the current time for the next time it opens.
            picker.setSelectedCalendar(now);
            picker.setLimit(now);
        }

        updateLabel();
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.valueChanged();
        }
    }

    @NotNull
    private static Calendar toCalendar(long timestampInMillis) {
        final Calendar calendar = Calendar.getInstance();
        Stuff.adjustCalendar(calendar, Calendar.MINUTE, null);
        calendar.setTimeInMillis(timestampInMillis);
        return calendar;
    }

    public Date getValue() {
        return value;
    }

    /**
     * Stores only: no label refresh, no listener call and no picker update, so call updateLabel
     * afterwards to show the value.
     */
    public void setValue(@Nullable Date value) { this.value = value; }
}
