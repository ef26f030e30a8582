/*
 * A layout row that edits a duration in whole days with a spinner and a trailing label, and
 * exchanges it with callers in minutes. getMinutes returns null while the panel is hidden.
 * setMinutes with null puts the spinner back to one day.
 */
package SourceFile;

import javax.swing.JLabel;

import net.miginfocom.layout.CC;

import org.jetbrains.annotations.Nullable;

public class DayDurationPanel extends ScrollablePanel {
    private final SpinnerField daysField = GuiFactory.createNumberSpinner(1, 0, 365, null);
    private JLabel label;

    public DayDurationPanel(String content) {
        label = GuiFactory.createLabel2(" " + content);
        add(daysField.getSpinner());
        add(label, new CC().wrap());
    }

    @Nullable
    public Long getMinutes() {
        if (!isVisible()) {
            return null;
        }
        return toMinutes(daysField.getInt());
    }

    public void setMinutes(Long minutes) {
        if (minutes != null) {
            daysField.setValue(toDays(minutes));
        } else {
            daysField.setValue(1);
        }
    }

    public void setLabelText(String text) {
        label.setText(text);
    }

    private long toMinutes(int days) {
        // The cast to long comes before the multiplication, so the product is computed in long
        // arithmetic; for example, 2 days gives 2 * 60 * 24 = 2880 minutes.
        return (long) days * 60 * 24;
    }

    private int toDays(Long minutes) {
        // Integer division truncates partial days; for example, 1500 minutes gives 1500 / 1440 = 1
        // day, and 1439 minutes gives 0.
        return (int) (minutes / (60 * 24));
    }

}
