/*
 * Opens a picker for the maximum date, starting at the current maximum or at today, and lets a
 * MaxDateSubmitListener store the chosen date.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

class MaxDateChooseAction implements ActionListener {
    final ValueChangeListener listener;
    final DateQuestionEditor editor;

    MaxDateChooseAction(DateQuestionEditor editor, ValueChangeListener listener) {
        this.editor = editor;
        this.listener = listener;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Auswahl-Dialog
        DatePickerDialog max;
        // A custom format gets a day picker; a fixed pattern gets a month picker, created with
        // true here and with false for the minimum.
        if (editor.isCustomFormat()) {
            max = new DayPickerDialog();
        } else {
            max = new MonthPickerDialog(true);
        }

        // init dialog to the date set in maxDate
        DateQuestionEditor.calendar.setTime(editor.maxDate != null ? editor.maxDate : new Date());
        max.setCalendar(DateQuestionEditor.calendar);
        max.setSubmitListener(new MaxDateSubmitListener(this, max));
        max.setVisible(true);
    }
}
