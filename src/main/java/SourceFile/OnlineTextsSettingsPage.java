/*
 * Preferences tab with four long-text fields for the online waiting, start, confirm and end texts
 * preset for new exams. getStatusText validates their markup and reports the failing fields,
 * setData saves each field, and refresh resets the fields and clears the error set.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

class OnlineTextsSettingsPage extends ObservableTab<Object> {
	private final List<PreferenceField> items=new ArrayList<>();
	/**
	 * Labels of fields that failed markup validation; it is filled and emptied within each
	 * getStatusText call.
	 */
	private Set<String> errorFields=new HashSet<>();
	
	public OnlineTextsSettingsPage() {
		items.add(new SelectField("klops.text.wait", ExamSettings.waitingRoomText.getLabel(), FieldType2.LONG_TEXT,ExamSettings.waitingRoomText.getHelp()));
		items.add(new SelectField("klops.text.start", ExamSettings.startText.getLabel(), FieldType2.LONG_TEXT,ExamSettings.startText.getHelp()));
		items.add(new SelectField("klops.text.confirm", ExamSettings.confirmText.getLabel(), FieldType2.LONG_TEXT,ExamSettings.confirmText.getHelp()));
		items.add(new SelectField("klops.text.end", ExamSettings.endText.getLabel(), FieldType2.LONG_TEXT,ExamSettings.endText.getHelp()));
		
	}
	
	@Override
	public String getStatusText() {
		
		// Every field is checked on each call, and the set keeps one entry per label.
		for (PreferenceField item:items) {
			if (!MarkupValidator.isValid(item.getDisplayText())) {
				errorFields.add(item.getLabelComponent().getText());
			}
		}
		
		if (!errorFields.isEmpty()) {
			String msg = HtmlTags.wrapHtml(HtmlTags.wrapParagraph(Messages.getString("formatcode.err.message")) +
					"<br/>Fehler in:<br/><ul><li>" + 
					StringUtils.join(errorFields,"</li><li>") + "</li></ul>");
			
			// Cleared before returning, so the next call reports only fields that are still
			// invalid.
			errorFields.clear();
			return msg;
		}
		
		// Null means every field's text passed validation.
		return null;
	}
	
	@Override
	public void setData(@Nullable Object data) {
		for (PreferenceField item:items) {
			item.saveAll();
		}
	}
	
	@Override
	public JComponent getComponent() {
		JScrollPane scroller=GuiFactory.createScrollPane(PreferencesDialog.buildForm(items, "Vorgaben für Online Texte,die für alle neuen Prüfungen voreingestellt werden."));
		
		scroller.setBorder(null);
		
		return scroller;
	}
	
	@Override
	public String getTabName() {
		return "Vorgaben für Online Texte";
	}

	@Override
	public String getTooltip() {
		return "Vorgaben für Online Texte";
	}
	
	@Override
	public void refresh() {
		errorFields.clear();
		
		for (PreferenceField item:items) {
			item.reset();
		}
	}
}
