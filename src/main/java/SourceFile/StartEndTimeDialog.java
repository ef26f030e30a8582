/*
 * Dialog that gives several courses one shared online start and end time. createContent builds,
 * only once, two minute-precision day pickers, buttons that open them, and labels that show the
 * choice. doAction preloads the pickers with the times all courses share. getErrorMessage requires
 * both times, with the start not after the end. getAction passes the courses and both times to a
 * new StartEndTimeTask, which sets every course TIMED.
 */
package SourceFile;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.docx4j.com.google.common.base.Function;
import org.jetbrains.annotations.Nullable;

/**
 * Dialog, um mehrere Start- und Endzeitpunkte festzulegen.
 */
public class StartEndTimeDialog extends DataDialog {
	private ScrollablePanel panel;
	private JLabel infoLabel;
	private IconButton startPicker;
	private DayPickerDialog startTimePicker;
	private JLabel endInfoLabel;
	private IconButton endPicker;
	private DayPickerDialog endTimePicker;

	public StartEndTimeDialog() {
		super("Start- und Endzeitpunkt ändern");
	}

	@Nullable
	public String buildError(List<Course> courses) {
		return null;
	}

	@Nullable
	@Override
	public String getErrorMessage() {
		Date start = startTimePicker.getSelectedDate();
		Date end = endTimePicker.getSelectedDate();
		if (start == null) {
			return "Es muss ein Startzeitpunkt gesetzt werden.";
		}
		if (end == null) {
			return "Es muss ein Endzeitpunkt gesetzt werden.";
		}
		// Equal times pass; only a start strictly after the end is rejected. Example: start 10:00
		// and end 09:30 give a positive compareTo, so the error is returned.
		if (start.compareTo(end) > 0) {
			return "Der Startzeitpunkt muss vor dem Endzeitpunkt liegen.";
		}
		return null;
	}

	@Override
	public ActionTask getAction() {
		StartEndTimeTask task = new StartEndTimeTask(this);
		// Both pickers must have a selection here; getErrorMessage checks that.
		task.setValues((List) value, startTimePicker.getSelectedCalendar().getTime(), endTimePicker.getSelectedCalendar().getTime());
		return task;
	}

	@Override
	public String getName() {
		return "Start- und Endzeitpunkt ändern";
	}

	@Override
	public String getActionText() {
		return getName();
	}

	@Override
	public String getSubtitle() {
		return "tb_edit_start_end_time";
	}

	@Override
	public JComponent createContent() {
		if (panel == null) {
			// Each row has three cells: a caption, the label with the current value, and the
			// picker button. sizeGroupX gives both buttons the same width.
			panel = new ScrollablePanel(new LC().wrapAfter(3));
			infoLabel = GuiFactory.createLabel();
			startTimePicker = new DayPickerDialog(PickerUnit.MINUTE);
			// Submitting either picker refreshes both labels.
			startTimePicker.setSubmitListener(() ->
					updateLabels());
			startPicker = GuiFactory.createIconButton("Startzeitpunkt wählen", "tb_select_starttime");
			startPicker.setHorizontalAlignment(SwingConstants.LEFT);
			startPicker.addActionListener(e ->
					startTimePicker.setVisible(true));
			endInfoLabel = GuiFactory.createLabel();
			endTimePicker = new DayPickerDialog(PickerUnit.MINUTE);
			endTimePicker.setSubmitListener(() ->
					updateLabels());
			endPicker = GuiFactory.createIconButton("Endzeitpunkt wählen", "tb_select_endtime");
			endPicker.setHorizontalAlignment(SwingConstants.LEFT);
			endPicker.addActionListener(e ->
					endTimePicker.setVisible(true));
			panel.add(GuiFactory.createLabel2("Startzeitpunkt:"));
			panel.add(infoLabel);
			panel.add(startPicker, new CC().sizeGroupX("button"));
			panel.add(GuiFactory.createLabel2("Endzeitpunkt:"));
			panel.add(endInfoLabel);
			panel.add(endPicker, new CC().sizeGroupX("button"));
		}
		return panel;
	}

	@Override
	public void doAction() {
		// If the courses do not all share one start and one end, the pickers are reset instead of
		// showing one course's value.
		Calendar start = commonCalendar(g -> g.getOnlineStartDate());
		Calendar end = commonCalendar(g -> g.getOnlineFinishDate());
		if (start == null || end == null) {
			startTimePicker.clearSelection();
			endTimePicker.resetSelection();
		} else {
			startTimePicker.setSelectedCalendar(start);
			endTimePicker.setSelectedCalendar(end);
		}
		updateLabels();
	}

	private void updateLabels() {
		infoLabel.setText(startTimePicker.getDisplayText());
		endInfoLabel.setText(endTimePicker.getDisplayText());
	}

	@Nullable
	private Calendar commonCalendar(Function<Course, Date> date) {
		// Returns a calendar only when every course in value has the same non-null date; the first
		// null or differing date returns null. Example: courses with 9:00, 9:00 and 10:00 stop at
		// index 2. value must hold at least one course, since index 0 is read unconditionally.
		Date common = date.apply((Course) ((List) value).get(0));
		if (common == null) {
			return null;
		}
		if (((List) value).size() > 1) {
			for (int i = 1; i < ((List) value).size(); i++) {
				Date tmp = date.apply((Course) ((List) value).get(i));
				if (tmp == null || !common.equals(tmp)) {
					return null;
				}
			}
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(common);
		return calendar;
	}

	@Nullable
	@Override
	public String check(Object params) {
		return buildError((List) params);
	}
}
