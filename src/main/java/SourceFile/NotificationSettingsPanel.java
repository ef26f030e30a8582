/*
 * Builds a settings form for a scheduled notification job row by row: a caller chains the add*Row
 * methods it needs, each creating its widgets, storing them in fields and appending them to the
 * MiG layout, then reads and writes values through the getters and setters. Fields stay null until
 * their row is built, and most accessors use them without a check, so a getter or setter must only
 * be called on a panel that has the matching row. The next-run and repeat pickers of
 * addNextRunAndRepeatRows receive refreshHintVisibility as a callback, which shows or hides a
 * month-end hint.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.time.Instant;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class NotificationSettingsPanel extends ScrollablePanel
{

    private DateFilterPanel minDate;
    private JLabel nextRunLabel;
    private OptionalDateTimePanel nextRunPicker;
    private JLabel repeatLabel;
    private ValueComboBox3 repeatPicker;
    private JLabel repeatTextLabel;
    private DayDurationPanel triggerField;
    private JLabel lastLoginLabel;
    private SpinnerField loginMonthsSpinner;
    private JLabel loginMonthsLabel;
    private JLabel mailLabel;
    private SpinnerField mailMonthsSpinner;
    private JLabel mailMonthsLabel;
    private JLabel deleteWarnLabel;
    private SpinnerField deleteWarnSpinner;
    private JLabel deleteWarnDaysLabel;
    private JLabel previewLabel;
    private SpinnerField previewSpinner;
    private JLabel previewDaysLabel;
    private JLabel statusLabel;
    private JLabel statusValueLabel;
    private JLabel triggerLabel;
    private JLabel hintLabel;
    private JLabel hintText;
    private JLabel noteLabel;
    private JLabel noteText;
    private RadioOption recipientACheck;
    private RadioOption recipientBCheck;
    private RadioOption recipientCCheck;

    public NotificationSettingsPanel()
    {
        // Only the panel's outer insets are set here; each row builder ends its row with wrap(),
        // so no column count is fixed.
        super(new LC().insetsAll("5"));
    }

    public NotificationSettingsPanel addMinDateRow()
    {
        minDate = new DateFilterPanel();
        // sizeGroupX("labels") gives every first-column label the same width; each row builder
        // repeats it so the value columns line up.
        add(GuiFactory.createLabel2("Mindestdatum für Bewertungen"), new CC().sizeGroupX("labels"));
        ScrollablePanel panel = new ScrollablePanel();
        // The date filter's components go into a new panel rather than minDate itself; minDate
        // still holds the state read by isMinDateEnabled, getMinDateCalendar and getMinDate.
        for (JComponent comp : minDate.getComponents())
        {
            panel.add(comp);
        }
        // spanX(2) lets the value cover both remaining columns, grow() stretches it and wrap()
        // ends the row.
        add(panel, new CC().spanX(2).grow().wrap());
        return this;
    }

    public NotificationSettingsPanel addNextRunRow()
    {
        nextRunLabel = GuiFactory.createLabel2("Nächste Ausführung");
        // Created without the hint callback, and no hint row is added, so refreshHintVisibility
        // and setHintVisible must not be used on a panel built this way.
        nextRunPicker = new OptionalDateTimePanel();
        add(nextRunLabel, new CC().sizeGroupX("labels"));
        add(nextRunPicker, new CC().spanX(2).grow().wrap());
        return this;
    }

    public NotificationSettingsPanel addNextRunAndRepeatRows()
    {
        nextRunLabel = GuiFactory.createLabel2("Nächste Ausführung");
        // Both pickers receive refreshHintVisibility; it reads both pickers and both hint labels,
        // all of which exist only once this method has finished.
        nextRunPicker = new OptionalDateTimePanel(this::refreshHintVisibility);
        add(nextRunLabel, new CC().sizeGroupX("labels"));
        add(nextRunPicker, new CC().spanX(2).grow().wrap());
        repeatLabel = GuiFactory.createLabel2("Wiederholung");
        repeatPicker = new ValueComboBox3(this::refreshHintVisibility);
        add(repeatLabel, new CC().sizeGroupX("labels"));
        add(repeatPicker, new CC().spanX(2).grow().wrap());
        hintLabel = GuiFactory.createLabel2("Hinweis");
        hintText = GuiFactory.createLabel2("Die Einstellung führt dazu, dass immer der letzte Tag des Monats zur Wiederholung verwendet wird");
        add(hintLabel, new CC().sizeGroupX("labels"));
        add(hintText, new CC().spanX(2).grow().wrap());
        return this;
    }

    public void refreshHintVisibility()
    {
        // The hint shows only when a repeat interval and a next run are both set, the interval is
        // -1 (the value RepeatInterval gives MONTH) and Stuff.isEndOfMonth is true for the next
        // run; repeat -1 with no next run hides it, as does repeat 1440 on any date.
        boolean repeatAndNextRunSet = getRepeatInterval() != null && getNextRun() != null;
        boolean monthSelectedAndDSTActive = repeatAndNextRunSet && getRepeatInterval() == -1 && Stuff.isEndOfMonth(getNextRun());
        hintLabel.setVisible(monthSelectedAndDSTActive);
        hintText.setVisible(monthSelectedAndDSTActive);
    }

    public NotificationSettingsPanel addRepeatRow(String text)
    {
        repeatLabel = GuiFactory.createLabel2("Wiederholung");
        // A fixed text replaces the picker here, so repeatPicker stays null and getRepeatInterval,
        // setRepeatInterval and setRepeatVisible need addNextRunAndRepeatRows instead.
        repeatTextLabel = GuiFactory.createLabel2(text);
        add(repeatLabel, new CC().sizeGroupX("labels"));
        add(repeatTextLabel, new CC().spanX(2).grow().wrap());
        return this;
    }

    public NotificationSettingsPanel addStatusRow()
    {
        statusLabel = GuiFactory.createLabel2("Status");
        // Starts empty until setStatusActive, updateStatus or updateStatusFromEvent writes "aktiv"
        // or "inaktiv".
        statusValueLabel = GuiFactory.createLabel2("");
        add(statusLabel, new CC().sizeGroupX("labels"));
        add(statusValueLabel, new CC().wrap());
        return this;
    }

    public NotificationSettingsPanel addTriggerRow(String text)
    {
        triggerLabel = GuiFactory.createLabel2("Auslöser");
        triggerField = new DayDurationPanel(text);
        add(triggerLabel, new CC().sizeGroupX("labels"));
        add(triggerField, new CC().wrap());
        // The trigger row always brings the evaluation-timing note row, so setNoteVisible is
        // usable only after addTriggerRow.
        addNoteRow();
        return this;
    }

    public NotificationSettingsPanel addLoginRow()
    {
        lastLoginLabel = GuiFactory.createLabel2("Letzter Login vor mehr als");
        // Starts at 1, or at 0 when SwingHelpers reports dialogs as suppressed.
        int spinnerInitialValue = 1;
        if (SwingHelpers.getSuppressDialogs())
        {
            spinnerInitialValue = 0;
        }
        loginMonthsSpinner = new SpinnerField(1, 60, spinnerInitialValue, null);
        loginMonthsLabel = GuiFactory.createLabel2("Monaten");
        add(lastLoginLabel, new CC().sizeGroupX("labels"));
        add(loginMonthsSpinner.getSpinner());
        add(loginMonthsLabel, new CC().wrap());
        return this;
    }

    public NotificationSettingsPanel addMailRow()
    {
        mailLabel = GuiFactory.createLabel2("Mail versenden nach");
        mailMonthsSpinner = new SpinnerField(1, 60, 0, null);
        mailMonthsLabel = GuiFactory.createLabel2("Monaten");
        add(mailLabel, new CC().sizeGroupX("labels"));
        add(mailMonthsSpinner.getSpinner());
        add(mailMonthsLabel, new CC().wrap());
        return this;
    }

    public NotificationSettingsPanel addDeleteWarnRow()
    {
        deleteWarnLabel = GuiFactory.createLabel2("Erinnerung vor Löschung");
        deleteWarnSpinner = new SpinnerField(7, 60, 0, null);
        deleteWarnDaysLabel = GuiFactory.createLabel2("Tage");
        add(deleteWarnLabel, new CC().sizeGroupX("labels"));
        add(deleteWarnSpinner.getSpinner());
        add(deleteWarnDaysLabel, new CC().wrap());
        return this;
    }

    public NotificationSettingsPanel addPreviewRow()
    {
        previewLabel = GuiFactory.createLabel2("Vorschau für");
        previewSpinner = new SpinnerField(7, 60, 0, null);
        previewDaysLabel = GuiFactory.createLabel2("Tage");
        add(previewLabel, new CC().sizeGroupX("labels"));
        add(previewSpinner.getSpinner());
        add(previewDaysLabel, new CC().wrap());
        return this;
    }

    public NotificationSettingsPanel addTwoRecipientsRow(String optionALabel, String optionBLabel,
            ValueChangeListener changeListener, String helpText)
    {
        JLabel senderLabel = GuiFactory.createLabel2("Senden an");
        // Each option starts unselected and shares the change listener; the button group below
        // makes them mutually exclusive, so selecting one clears the other.
        recipientACheck = GuiFactory.createOptionField(optionALabel, changeListener, false);
        recipientBCheck = GuiFactory.createOptionField(optionBLabel, changeListener, false);
        ScrollablePanel optionsPanel = new ScrollablePanel();
        optionsPanel.add(recipientACheck, new CC().wrap());
        optionsPanel.add(recipientBCheck);
        GuiFactory.createButtonGroup(new AbstractButton[] { recipientACheck, recipientBCheck });
        // The lambda hands back the help text each time the button asks for it and ignores the
        // event argument.
        JButton helpButton = GuiFactory.createUsageButton("Senden an", ev -> {
            return helpText;
        });
        add(senderLabel, new CC().sizeGroupX("labels"));
        // pushX() gives the options panel the row's spare width, keeping the help button at the
        // trailing edge.
        add(optionsPanel, new CC().pushX());
        add(helpButton, new CC().wrap());
        return this;

    }

    /**
     * Same as addTwoRecipientsRow plus a third option; only this variant sets recipientCCheck,
     * which isRecipientCSelected and setRecipientCSelected require.
     */
    public NotificationSettingsPanel addThreeRecipientsRow(String optionALabel, String optionBLabel,
            String optionCLabel, ValueChangeListener changeListener, String helpText)
    {
        JLabel senderLabel = GuiFactory.createLabel2("Senden an");
        recipientACheck = GuiFactory.createOptionField(optionALabel, changeListener, false);
        recipientBCheck = GuiFactory.createOptionField(optionBLabel, changeListener, false);
        recipientCCheck = GuiFactory.createOptionField(optionCLabel, changeListener, false);
        ScrollablePanel optionsPanel = new ScrollablePanel();
        optionsPanel.add(recipientACheck, new CC().wrap());
        optionsPanel.add(recipientBCheck, new CC().wrap());
        optionsPanel.add(recipientCCheck);
        GuiFactory.createButtonGroup(new AbstractButton[] { recipientACheck, recipientBCheck, recipientCCheck });
        JButton helpButton = GuiFactory.createUsageButton("Senden an", ev -> {
            return helpText;
        });
        add(senderLabel, new CC().sizeGroupX("labels"));
        add(optionsPanel, new CC().pushX());
        add(helpButton, new CC().wrap());
        return this;

    }

    public void setNextRun(Instant next)
    {
        nextRunPicker.setValue(next);
    }

    public void setRepeatInterval(Integer interval)
    {
        repeatPicker.setSelectedValue(interval);
    }

    public void setStatusActive(boolean active)
    {
        // The null check lets panels without a status row accept the call; updateStatusFromEvent
        // has no such check and needs addStatusRow.
        if (statusValueLabel != null)
        {
            statusValueLabel.setText(active ? "aktiv" : "inaktiv");
        }
    }

    public void updateStatusFromEvent(ServerJob e)
    {
        // Uses the job's own state when it has one, otherwise its type's initial state; only
        // ACTIVE shows "aktiv", so a job with null state whose type starts ACTIVE reads "aktiv".
        if (e.getState() != null ? e.getState().equals(ServerJobState.ACTIVE) : e.getType().getInitialState().equals(ServerJobState.ACTIVE))
        {
            statusValueLabel.setText("aktiv");
        }
        else
        {
            statusValueLabel.setText("inaktiv");
        }
    }

    public boolean isMinDateEnabled()
    {
        return minDate.isActive();
    }

    public void setMinDateEnabled(boolean enabled)
    {
        minDate.setActive(enabled);
    }

    public Calendar getMinDateCalendar()
    {
        return minDate.getCalendar();
    }

    public void clearMinDate()
    {
        minDate.updateDisplay();
    }

    public Instant getNextRun()
    {
        // Converts the picker's value to an Instant, or returns null when no time is chosen.
        if (nextRunPicker.getValue() != null)
        {
            return nextRunPicker.getValue().toInstant();
        }
        return null;
    }

    public Integer getRepeatInterval()
    {
        return repeatPicker.getSelectedValue();
    }

    /**
     * Needs addTriggerRow; unlike setTrigger there is no null check.
     */
    public Long getTrigger()
    {
        return triggerField.getMinutes();
    }

    public void setTrigger(Long trigger)
    {
        // Panels without a trigger row (the raw data job's) take no preset.
        if (triggerField != null)
        {
            triggerField.setMinutes(trigger);
        }
    }

    public Date getMinDate()
    {
        // Returns minDate's date, or null when it has none.
        if ((minDate.getDate()) != null)
        {
            return minDate.getDate();
        }
        return null;
    }

    public Integer getLoginMonths()
    {
        return loginMonthsSpinner.getInt();
    }

    public void setLoginMonths(Integer months)
    {
        loginMonthsSpinner.setValue(months);
    }

    public Integer getMailMonths()
    {
        return mailMonthsSpinner.getInt();
    }

    public void setMailMonths(Integer months)
    {
        mailMonthsSpinner.setValue(months);
    }

    public Integer getDeleteWarnDays()
    {
        return deleteWarnSpinner.getInt();
    }

    public void setDeleteWarnDays(Integer days)
    {
        deleteWarnSpinner.setValue(days);
    }

    public Integer getPreviewDays()
    {
        return previewSpinner.getInt();
    }

    public void setPreviewDays(Integer days)
    {
        previewSpinner.setValue(days);
    }

    public void setTriggerVisible(boolean visible)
    {
        triggerLabel.setVisible(visible);
        triggerField.setVisible(visible);
    }

    public void setRepeatVisible(boolean visible)
    {
        repeatLabel.setVisible(visible);
        repeatPicker.setVisible(visible);
    }

    public void setTriggerText(String text)
    {
        triggerField.setLabelText(text);
    }

    public String getNextRunError()
    {
        // Null means valid; the message comes back only when getNextRun yields null.
        if (getNextRun() == null)
        {
            return "Kein Ausführungszeitpunkt gewählt";
        }
        return null;
    }

    public void updateStatus(ServerJobState state)
    {
        // Any state other than ACTIVE also resets the next run to the current moment, which needs
        // a next-run row; ACTIVE leaves the picker untouched.
        if (!state.equals(ServerJobState.ACTIVE))
        {
            setNextRun(new Date().toInstant());
            if (statusValueLabel != null)
            {
                statusValueLabel.setText("inaktiv");
            }
        }
        else
        {
            if (statusValueLabel != null)
            {
                statusValueLabel.setText("aktiv");
            }
        }
    }

    public void setHintVisible(boolean visible)
    {
        // Sets both hint labels directly, overriding the rule in refreshHintVisibility until that
        // runs again.
        hintLabel.setVisible(visible);
        hintText.setVisible(visible);
    }

    public void setNoteVisible(boolean visible)
    {
        noteLabel.setVisible(visible);
        noteText.setVisible(visible);
    }

    public boolean isRecipientBSelected()
    {
        // Works after either recipient row builder, since both set recipientBCheck.
        return recipientBCheck.isSelected();
    }

    public boolean isRecipientCSelected()
    {
        return recipientCCheck.isSelected();
    }

    public void setRecipientBSelected(boolean selected)
    {
        recipientBCheck.setSelected(selected);
    }

    public void setRecipientCSelected(boolean selected)
    {
        recipientCCheck.setSelected(selected);
    }

    public void setRecipientASelected(boolean selected)
    {
        recipientACheck.setSelected(selected);
    }

    private void addNoteRow()
    {
        noteLabel = GuiFactory.createLabel2("Hinweis");
        String s = "Wenn die E-Mail abhängig vom Start oder Ende der Onlineevaluation der jeweiligen Veranstaltung versendet werden soll, werden nur Veranstaltungen berücksichtigt, welche in der"
                + " Veranstaltungstabellenspalte " + "\"<b>Online-Status</b>\" den Wert \"<b>Zeitgesteuert</b>\" haben (Perspektive \"Stammdaten\"). "
                + "Denn nur für diese Veranstaltungen können Start und Ende der Onlineevaluation gesetzt werden.";
        // The text holds <b> markup and is passed through HtmlTags.wrapHtml before it becomes the
        // label text.
        noteText = GuiFactory.createLabel2(HtmlTags.wrapHtml(s));
        add(noteLabel, new CC().sizeGroupX("labels"));
        add(noteText, new CC().spanX(2).grow().wrap());
    }
}
