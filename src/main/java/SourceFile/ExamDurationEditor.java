/*
 * Edits the exam duration in minutes, which is stored on the owning panel, through a text field
 * placed between −60/−15 and +15/+60 buttons. Every change ends in applyDuration(), which parses
 * the field, sets owner.durationMinutes, reformats the field with owner.formatDuration() and saves
 * the value with ExamSettings.setDuration. components holds the field and the four buttons so that
 * setButtonsEnabled can switch them together.
 */
package SourceFile;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/*
 * Buttons and an input field for adjusting the exam duration.
 */

class ExamDurationEditor
{
	private final ScrollablePanel	createFormPanel;
	private final TextField2			durationField;
	private final Set<JComponent>	components;
	final OnlinePublishPanel owner;
	
	
	public ExamDurationEditor(OnlinePublishPanel owner) {
		this.owner = owner;
		components = new HashSet<>();
		
		createFormPanel = new ScrollablePanel();
		
		createFormPanel.add(createAdjustButton(-60));
		createFormPanel.add(createAdjustButton(-15));
		
		// applyDuration is handed to the field as its callback, so typed input goes through the
		// same parsing as button clicks.
		durationField = GuiFactory.createSizedField2(5, this::applyDuration);
		components.add(durationField);
		
		createFormPanel.add(durationField);
		
		createFormPanel.add(createAdjustButton(15));
		createFormPanel.add(createAdjustButton(60));
	}
	
	public ScrollablePanel getButtons()
	{
		return createFormPanel;
	}
	
	public void setButtonsEnabled(boolean enabled)
	{
		// Only the field and the four buttons are switched; the surrounding panel keeps its state.
		components.forEach(component -> component.setEnabled(enabled));
	}
	
	private void applyDuration()
	{
		Evaluation evaluation = Application.getDatabase();

		String text = durationField.getText();
		Matcher matcher = OnlinePublishPanel.TIME_PATTERN.matcher(text);
		Matcher m2 = OnlinePublishPanel.TRAILING_DIGITS_PATTERN.matcher(text);
		
		// Group 1 is read as hours and group 3 as minutes, so hours 2 and minutes 05 give 125.
		if (matcher.matches()) {
			// hh:mm
			int i = Integer.parseInt(matcher.group(1)) * 60 + Integer.parseInt(matcher.group(3));
			
			owner.durationMinutes = i;
			durationField.setText(owner.formatDuration());
			ExamSettings.setDuration(owner.durationMinutes, evaluation);
		} else if (m2.matches()) {
			// nur Minuten
			int parseInt = Integer.parseInt(text);
			
			// 99 * 60 + 59 = 5999 is the largest plain-minute value; 6000 restores the previous
			// text and shows an error without changing the stored duration.
			if (parseInt > (99 * 60 + 59)) {
				durationField.setText(owner.formatDuration());
				GuiFactory.showErrorDialog("Die Prüfungsdauer darf maximal " + (99 * 60 + 59) + " Minuten (= 99:59) betragen.");
			} else {
				owner.durationMinutes = parseInt;
				durationField.setText(owner.formatDuration());
				ExamSettings.setDuration(owner.durationMinutes, evaluation);
			}
		} else {
			// Any other input, such as "abc" or an empty field, also restores the current duration
			// text before the format error is shown.
			durationField.setText(owner.formatDuration());
			GuiFactory.showErrorDialog("Die Prüfungsdauer muss entweder in Minuten (1 - " + (99 * 60 + 59) + ") oder im Format \"hh:mm\" (0:01 - 99:59) angegeben werden.");
		}
	}
	
	@NotNull
	private ActionButton createAdjustButton(int minutes)
	{
		ActionButton button = GuiFactory.createButton((minutes > 0 ? "+" : "") + minutes, event -> {
			// Starting from 30, the −60 button gives −30, which is ignored so the duration never
			// drops below zero; +15 gives 45, which is shown and then saved when applyDuration
			// parses the formatted text again.
			int i = owner.durationMinutes + minutes;
			
			if (i >= 0) {
				owner.durationMinutes = i;
				durationField.setText(owner.formatDuration());
				applyDuration();
			}
		});
		components.add(button);
		return button;
	}
	
	public void setDuration(String duration)
	{
		this.durationField.setText(duration);
	}
}
