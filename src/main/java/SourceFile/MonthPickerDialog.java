/*
 * Month picker laid out as a year sheet. The arrow buttons move the view calendar by one year, and
 * a 3 by 4 grid of month buttons writes the first or last day of the clicked month into the
 * inherited selection. showSelection redraws the year label and every button from view, selection
 * and the inherited minDate and maxDate. It returns early until createPickerComponent has built
 * the components, so calls made before that are harmless.
 */
package SourceFile;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.text.DateFormatSymbols;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Wahl eines Monats aus einem Jahresblatt. Gewählt wird der erste Tag des Monats, für das Ende
 * eines Zeitraums der letzte.
 */
public class MonthPickerDialog extends DatePickerDialog {

	/** true: der letzte Tag des Monats wird gewählt, sonst der erste */
	private final boolean endOfMonth;
	/** Das angezeigte Jahr */
	private final Calendar view = DayPickerDialog.getToday();

	private JLabel yearLabel;
	/**
	 * One button per month, indexed 0 to 11 like Calendar.MONTH, so button i stands for month i.
	 */
	private final JButton[] monthButtons = new JButton[12];

	public MonthPickerDialog(boolean endOfMonth) {
		super("Monat wählen");
		this.endOfMonth = endOfMonth;
	}

	@Override
	protected JComponent createPickerComponent() {
		JPanel panel = new JPanel(new BorderLayout());

		JButton previous = new JButton("<");
		previous.addActionListener(e -> {
			view.add(Calendar.YEAR, -1);
			showSelection();
		});
		JButton next = new JButton(">");
		next.addActionListener(e -> {
			view.add(Calendar.YEAR, 1);
			showSelection();
		});
		yearLabel = new JLabel("", SwingConstants.CENTER);
		JPanel header = new JPanel(new BorderLayout());
		header.add(previous, BorderLayout.WEST);
		header.add(yearLabel, BorderLayout.CENTER);
		header.add(next, BorderLayout.EAST);
		panel.add(header, BorderLayout.NORTH);

		JPanel grid = new JPanel(new GridLayout(3, 4));
		String[] months = new DateFormatSymbols().getShortMonths();
		for (int i = 0; i < monthButtons.length; i++) {
			final int month = i;
			JButton button = new JButton(months[i]);
			button.addActionListener(e -> selectMonth(month));
			monthButtons[i] = button;
			grid.add(button);
		}
		panel.add(grid, BorderLayout.CENTER);
		return panel;
	}

	/** Der erste oder letzte Tag des Monats im angezeigten Jahr, 0:00 Uhr */
	private Calendar dayOf(int month) {
		// The clone leaves view untouched. The day goes to 1 before the month is set, because a
		// view on day 31 set to February would otherwise overflow into the next month.
		Calendar day = (Calendar) view.clone();
		day.set(Calendar.DAY_OF_MONTH, 1);
		day.set(Calendar.MONTH, month);
		if (endOfMonth) {
			// getActualMaximum follows the displayed year, so February ends on the 29th in a leap
			// year and on the 28th otherwise.
			day.set(Calendar.DAY_OF_MONTH, day.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
		return day;
	}

	private void selectMonth(int month) {
		selection = dayOf(month);
		selectionChanged();
	}

	@Override
	protected void showSelection() {
		if (yearLabel == null) {
			return;
		}
		yearLabel.setText(String.valueOf(view.get(Calendar.YEAR)));
		for (int i = 0; i < monthButtons.length; i++) {
			JButton button = monthButtons[i];
			button.setEnabled(isSelectable(i));
			button.setSelected(selection != null && selection.get(Calendar.YEAR) == view.get(Calendar.YEAR)
					&& selection.get(Calendar.MONTH) == i);
			button.setFont(button.getFont().deriveFont(button.isSelected() ? java.awt.Font.BOLD : java.awt.Font.PLAIN));
		}
	}

	/** Ein Monat ist wählbar, wenn er die Grenzen berührt */
	private boolean isSelectable(int month) {
		// Months compare as year*12+month and ignore the day. A minDate on day 20 of a month still
		// makes that whole month selectable, even though its first day lies before the minimum.
		int index = view.get(Calendar.YEAR) * 12 + month;
		return (minDate == null || index >= minDate.get(Calendar.YEAR) * 12 + minDate.get(Calendar.MONTH))
				&& (maxDate == null || index <= maxDate.get(Calendar.YEAR) * 12 + maxDate.get(Calendar.MONTH));
	}

	/**
	 * Wählt die Zeit des Kalenders und zeigt ihr Jahr; null hebt die Auswahl auf.
	 */
	@Override
	public void setCalendar(Calendar calendar) {
		if (calendar != null) {
			view.setTime(calendar.getTime());
		}
		super.setCalendar(calendar);
	}
}
