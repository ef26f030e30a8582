/*
 * Holds an optional minimum date as a label plus clear, choose and help buttons, which a caller
 * places into its own layout through getComponents. The calendar is the only stored date: the
 * picker dialog copies its choice into it, and the active flag says whether the date is in force.
 * Each button handler changes calendar or active and then calls updateDisplay, which brings the
 * label text and the clear button's enabled state in line with them.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Dimension;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class DateFilterPanel {

    private final DayPickerDialog picker;
    private final Calendar calendar;
    /**
     * When false, the calendar keeps its last date but the label shows "Keines"; getDate ignores
     * this flag, so callers must check isActive themselves.
     */
    private boolean active;
    private final JLabel dateLabel;
    private final ActionButton clearButton;
    private final ActionButton chooseButton;
    private final JButton infoButton;

    public DateFilterPanel() {
        this.active = true;
        this.picker = new DayPickerDialog();

        this.calendar = DayPickerDialog.createCalendar();
        // Choosing a date in the picker turns the filter back on, even after it was cleared.
        picker.addCallback(() -> {
            picker.copyTo(calendar);
            active = true;
            updateDisplay();
        });

        dateLabel = GuiFactory.createLabel2(Stuff.formatDate(calendar.getTime()));

        var clearButtonIcon = new ImageIcon(ImageLoader.loadImageSized("cancel_filter", SwingHelpers.TINY_ICON_SIZE));
        clearButton = GuiFactory.createIconButton(clearButtonIcon,
                new Dimension(clearButtonIcon.getIconWidth(), clearButtonIcon.getIconHeight()), "Enddatum entfernen");
        clearButton.addActionListener(e -> {
            active = false;
            updateDisplay();
        });

        chooseButton = GuiFactory.createButton("Wählen...");
        chooseButton.addActionListener(e -> {
            // Seeds the picker with the stored date so it opens on it.
            picker.setSelectedCalendar(calendar);
            picker.setVisible(true);
        });

        infoButton = GuiFactory.createUsageButton("Mindestdatum neuer Bewertungen", evt -> {
            return HtmlTags.wrapHtml("<p>Wenn Sie hier ein Mindestdatum einstellen, dann zählen nur Bewertungen ab diesem Datum als \"neue Bewertungen\".</p>" +
                    " <p>Es werden also nur dann Auswertungen verschickt, wenn es zu einer Veranstaltung Bewertungen ab diesem Datum gibt.</p>");
        });
    }

    /**
     * Active shows the formatted date and enables clearing; inactive shows "Keines" and disables
     * the clear button, since there is nothing left to clear.
     */
    public void updateDisplay() {
        if (active) {
            dateLabel.setText(Stuff.formatDate(calendar.getTime()));
            clearButton.setEnabled(true);
        } else {
            dateLabel.setText("Keines");
            clearButton.setEnabled(false);
        }
    }

    public Date getDate() {
        // Returns the calendar's date whether or not the filter is active.
        return calendar.getTime();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        // Does not call updateDisplay, so label and clear button keep their old state until it
        // runs.
        this.active = active;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public List<JComponent> getComponents() {
        // Builds a new immutable list on each call, ordered label, clear, choose, info.
        return List.of(dateLabel, clearButton, chooseButton, infoButton);
    }
}
