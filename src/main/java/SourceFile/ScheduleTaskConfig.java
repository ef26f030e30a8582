/*
 * Job editor panel with two extra rows, the next run time and the repeat interval. addExtras
 * creates both fields, so it must run before applyJobSettings or the getters, which use them.
 * getStartTime returns null when no date is set.
 */
package SourceFile;

import java.time.Instant;
import java.util.Date;
import java.util.Objects;

public class ScheduleTaskConfig extends JobEditorPanel {
    private OptionalDateTimePanel nextRunField;
    private ValueComboBox3 repeatField;

    @Override
    protected void applyJobSettings(ServerJob item) {
        nextRunField.setValue(item.getNextCollect());
        repeatField.setSelectedValue(item.getInterval());
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    public Instant getStartTime() {
        Date d = nextRunField.getValue();
        if (Objects.nonNull(d)) {
            return d.toInstant();
        }
        return null;
    }

    @Override
    protected Integer getRepeatCount() {
        return repeatField.getSelectedValue();
    }

    @Override
    protected void addExtras() {
        nextRunField = new OptionalDateTimePanel();
        addRow("Nächste Ausführung", nextRunField);
        repeatField = new ValueComboBox3();
        addRow("Wiederholung", repeatField);
    }
}
