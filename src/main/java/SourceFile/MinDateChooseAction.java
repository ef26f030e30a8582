/*
 * Opens a picker for the minimum date, starting at the current minimum or at today, and lets a
 * MinDateSubmitListener store the chosen date.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

class MinDateChooseAction implements ActionListener {
    final ValueChangeListener listener;
    final DateQuestionEditor editor;

    MinDateChooseAction(DateQuestionEditor editor, ValueChangeListener listener) {
        this.editor = editor;
        this.listener = listener;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Auswahl-Dialog
        DatePickerDialog min;
        // A custom format gets a day picker; a fixed pattern gets a month picker, created with
        // false here and with true for the maximum.
        if (editor.isCustomFormat()) {
            min = new DayPickerDialog();
        } else {
            min = new MonthPickerDialog(false);
        }

        // init dialog to the date set in minDate
        DateQuestionEditor.calendar.setTime(editor.minDate != null ? editor.minDate : new Date());
        min.setCalendar(DateQuestionEditor.calendar);
        min.setSubmitListener(new MinDateSubmitListener(this, min));
        min.setVisible (true);
    }
}
