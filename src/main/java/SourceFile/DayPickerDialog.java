/*
 * Concrete picker that shows one month as a grid of 42 day buttons under a row of weekday names,
 * with buttons that page the month and, for MINUTE, spinners for hour and minute. The shown month
 * (view) is kept apart from the selection. Paging changes only view, and clicking a day copies
 * view, sets the day and time, and makes the result the selection. showSelection redraws labels,
 * buttons and spinners from view, selection and the min/max limits. It raises updating while doing
 * so, so the spinners' change events don't write back. Many public methods are plain aliases of
 * the base setters, getters and listener methods.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
 * Wahl eines Tages aus einem Monatsblatt, mit {@link PickerUnit#MINUTE} auch der Uhrzeit.
 */
public class DayPickerDialog extends DatePickerDialog {

	/**
	 * Chooses the title, whether the time spinners exist, and the text format of getDisplayText.
	 */
	private final PickerUnit unit;
	/** Der angezeigte Monat */
	private final Calendar view = getToday();

	private JLabel monthLabel;
	/**
	 * Six weeks of seven days fit any month; with the largest offset of 6 and 31 days, the last
	 * cell used is 36.
	 */
	private final JButton[] dayButtons = new JButton[42];
	private JSpinner hourSpinner, minuteSpinner;
	/**
	 * True while showSelection sets the spinners, so timeChanged ignores the change events that
	 * this causes.
	 */
	private boolean updating;

	public DayPickerDialog() {
		this(PickerUnit.DAY);
	}

	public DayPickerDialog(PickerUnit unit) {
		super(unit == PickerUnit.MINUTE ? "Zeitpunkt wählen" : "Datum wählen");
		this.unit = unit;
	}

	/**
	 * Die aktuelle Zeit, auf die Minute genau.
	 */
	public static Calendar createCalendar() {
		Calendar calendar = Calendar.getInstance();
		// Seconds and milliseconds are zeroed, so values are exact to the minute.
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	/**
	 * Der heutige Tag, 0:00 Uhr.
	 */
	public static Calendar getToday() {
		Calendar calendar = createCalendar();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		return calendar;
	}

	@Override
	protected JComponent createPickerComponent() {
		JPanel panel = new JPanel(new BorderLayout());

		JButton previous = new JButton("<");
		previous.addActionListener(e -> {
			// Only the shown month changes and the selection stays; Calendar.add keeps the day
			// within the new month's length.
			view.add(Calendar.MONTH, -1);
			showSelection();
		});
		JButton next = new JButton(">");
		next.addActionListener(e -> {
			view.add(Calendar.MONTH, 1);
			showSelection();
		});
		monthLabel = new JLabel("", SwingConstants.CENTER);
		JPanel header = new JPanel(new BorderLayout());
		header.add(previous, BorderLayout.WEST);
		header.add(monthLabel, BorderLayout.CENTER);
		header.add(next, BorderLayout.EAST);
		panel.add(header, BorderLayout.NORTH);

		JPanel grid = new JPanel(new GridLayout(7, 7));
		// The array is indexed from Calendar.SUNDAY (1) to SATURDAY (7), with an unused entry at
		// 0.
		String[] weekdays = new DateFormatSymbols().getShortWeekdays();
		int firstDay = view.getFirstDayOfWeek();
		for (int i = 0; i < 7; i++) {
			// Rotates the headers to start at the locale's first day: with MONDAY (2) as first
			// day, i=0 gives (1+0)%7+1 = 2 (Monday) and i=6 gives (1+6)%7+1 = 1 (Sunday).
			grid.add(new JLabel(weekdays[(firstDay - 1 + i) % 7 + 1], SwingConstants.CENTER));
		}
		for (int i = 0; i < dayButtons.length; i++) {
			JButton button = new JButton();
			button.setMargin(new java.awt.Insets(1, 1, 1, 1));
			// The button's text is its day number as set by showSelection; buttons outside the
			// month are hidden and can't be clicked.
			button.addActionListener(e -> selectDay(Integer.parseInt(button.getText())));
			dayButtons[i] = button;
			grid.add(button);
		}
		panel.add(grid, BorderLayout.CENTER);

		if (unit == PickerUnit.MINUTE) {
			hourSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 23, 1));
			minuteSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
			hourSpinner.addChangeListener(e -> timeChanged());
			minuteSpinner.addChangeListener(e -> timeChanged());
			JPanel time = new JPanel();
			time.add(new JLabel("Uhrzeit:"));
			time.add(hourSpinner);
			time.add(new JLabel(":"));
			time.add(minuteSpinner);
			panel.add(time, BorderLayout.SOUTH);
		}
		return panel;
	}

	private void selectDay(int day) {
		// Starts from view, so the chosen day lies in the month shown and, in DAY mode, keeps
		// view's time of day.
		Calendar chosen = (Calendar) view.clone();
		chosen.set(Calendar.DAY_OF_MONTH, day);
		if (unit == PickerUnit.MINUTE) {
			// Only in MINUTE mode do the spinner values replace the time.
			chosen.set(Calendar.HOUR_OF_DAY, (Integer) hourSpinner.getValue());
			chosen.set(Calendar.MINUTE, (Integer) minuteSpinner.getValue());
		}
		selection = chosen;
		selectionChanged();
	}

	private void timeChanged() {
		// Without a selection the spinners change nothing; their time is applied when a day is
		// picked.
		if (updating || selection == null) {
			return;
		}
		// Changes the selection in place; the opening snapshot is a separate clone, so cancel
		// still restores it.
		selection.set(Calendar.HOUR_OF_DAY, (Integer) hourSpinner.getValue());
		selection.set(Calendar.MINUTE, (Integer) minuteSpinner.getValue());
		selectionChanged();
	}

	@Override
	protected void showSelection() {
		// Nothing to draw before createPickerComponent has run, though the base class calls this
		// on every change.
		if (monthLabel == null) {
			return;
		}
		updating = true;
		monthLabel.setText(new SimpleDateFormat("MMMM yyyy").format(view.getTime()));
		Calendar day = (Calendar) view.clone();
		day.set(Calendar.DAY_OF_MONTH, 1);
		// Number of leading blank cells, kept in 0..6 by +7 and %7: a month starting on Sunday (1)
		// with Monday (2) as week start gives (1-2+7)%7 = 6, so day 1 sits in cell 6.
		int offset = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
		int length = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < dayButtons.length; i++) {
			// Cell i shows day i-offset+1: with offset 6 and 31 days, cells 6 to 36 are visible
			// and the others are hidden.
			int dayOfMonth = i - offset + 1;
			JButton button = dayButtons[i];
			boolean inMonth = dayOfMonth >= 1 && dayOfMonth <= length;
			button.setVisible(inMonth);
			if (!inMonth) {
				continue;
			}
			day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			button.setText(String.valueOf(dayOfMonth));
			// Days outside the min/max limits stay visible but disabled.
			button.setEnabled(isSelectable(day));
			button.setSelected(selection != null && sameDay(selection, day));
			button.setFont(button.getFont().deriveFont(button.isSelected() ? java.awt.Font.BOLD : java.awt.Font.PLAIN));
		}
		if (hourSpinner != null) {
			// With no selection the spinners show the current time, which a later day click then
			// takes over.
			Calendar time = selection != null ? selection : createCalendar();
			hourSpinner.setValue(time.get(Calendar.HOUR_OF_DAY));
			minuteSpinner.setValue(time.get(Calendar.MINUTE));
		}
		updating = false;
	}

	private boolean isSelectable(Calendar day) {
		// Compares whole days, so limits that carry a time of day still allow their whole day;
		// both ends are inclusive.
		return (minDate == null || !before(day, minDate)) && (maxDate == null || !before(maxDate, day));
	}

	/** true, wenn der Tag von a vor dem Tag von b liegt */
	private static boolean before(Calendar a, Calendar b) {
		// Comparing the year first and then DAY_OF_YEAR orders days while ignoring the time of
		// day.
		if (a.get(Calendar.YEAR) != b.get(Calendar.YEAR)) {
			return a.get(Calendar.YEAR) < b.get(Calendar.YEAR);
		}
		return a.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR);
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Wählt die Zeit des Kalenders und zeigt ihren Monat; null hebt die Auswahl auf.
	 */
	@Override
	public void setCalendar(Calendar calendar) {
		if (calendar != null) {
			// Moves the shown month to the new value before the base class redraws; null leaves
			// the month as it is.
			view.setTime(calendar.getTime());
		}
		super.setCalendar(calendar);
	}

	/** Same as {@link #setCalendar(Calendar)}. */
	public void setSelection(Calendar calendar) {
		setCalendar(calendar);
	}

	/** Same as {@link #setCalendar(Calendar)}. */
	public void setSelectedCalendar(Calendar calendar) {
		setCalendar(calendar);
	}

	/** Same as {@link #setCalendar(Calendar)}. */
	public void setDate(Calendar calendar) {
		setCalendar(calendar);
	}

	/** Same as {@link #setCalendar(Calendar)}. */
	public void selectDate(Calendar calendar) {
		setCalendar(calendar);
	}

	/**
	 * Schreibt die gewählte Zeit in den Kalender; ohne Auswahl bleibt er unverändert.
	 */
	public void copyTo(Calendar target) {
		if (selection != null) {
			// setTime changes only the target's instant; its own time zone and other settings
			// stay.
			target.setTime(selection.getTime());
		}
	}

	/** Same as {@link #copyTo(Calendar)}. */
	public void storeSelection(Calendar target) {
		copyTo(target);
	}

	/** Same as {@link #getCalendar()}. */
	public Calendar getSelectedCalendar() {
		return getCalendar();
	}

	/**
	 * Die gewählte Zeit, null ohne Auswahl.
	 */
	public Date getSelectedDate() {
		return selection == null ? null : selection.getTime();
	}

	/** Same as {@link #getSelectedDate()}. */
	public Date getDate() {
		return getSelectedDate();
	}

	/** Same as {@link #getSelectedDate()}. */
	public Date getSelection() {
		return getSelectedDate();
	}

	/**
	 * Die Auswahl als Text, mit {@link PickerUnit#MINUTE} mit Uhrzeit; leer ohne Auswahl.
	 */
	public String getDisplayText() {
		if (selection == null) {
			return "";
		}
		return unit == PickerUnit.MINUTE ? Stuff.formatDateTime(selection.getTime()) : Stuff.formatDay(selection.getTime());
	}

	/** Same as {@link #getDisplayText()}. */
	public String getSelectionText() {
		return getDisplayText();
	}

	/**
	 * Wählt heute, mit {@link PickerUnit#MINUTE} die aktuelle Uhrzeit.
	 */
	public void resetToToday() {
		// DAY mode selects today at 0:00, MINUTE mode the current minute.
		setCalendar(unit == PickerUnit.MINUTE ? createCalendar() : getToday());
	}

	/** Same as {@link #resetToToday()}. */
	public void resetSelection() {
		resetToToday();
	}

	/** Hebt die Auswahl auf. */
	public void clearSelection() {
		setCalendar(null);
	}

	/** Wählt als Beginn die aktuelle Zeit. */
	public void selectDefaultStart() {
		setCalendar(createCalendar());
	}

	/** Wählt als Ende die aktuelle Zeit einen Tag später. */
	public void selectDefaultEnd() {
		Calendar end = createCalendar();
		// Adding one to Calendar.DATE keeps the time of day and rolls over the ends of months and
		// years.
		end.add(Calendar.DATE, 1);
		setCalendar(end);
	}

	/** Same as {@link #setMinDate(Calendar)}. */
	public void setLimit(Calendar min) {
		setMinDate(min);
	}

	/** Same as {@link #addSubmitListener(SubmitListener3)}. */
	public void addChangeListener(SubmitListener3 listener) {
		addSubmitListener(listener);
	}

	/** Same as {@link #addSubmitListener(SubmitListener3)}. */
	public void addCallback(SubmitListener3 listener) {
		addSubmitListener(listener);
	}

	/** Same as {@link #setSubmitListener(SubmitListener3)}. */
	public void setListener(SubmitListener3 listener) {
		setSubmitListener(listener);
	}
}
