/*
 * Preferences tab for the exam server URL and the server key, plus a Test button. setData saves
 * both fields. The button also saves them, points the portal base URL at the saved server URL and
 * requests the exam list, then shows success or the DataException message in a dialog.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;

import org.jetbrains.annotations.Nullable;

class ServerSettingsTab extends ObservableTab<Object> {
	/**
	 * Rebuilt on each getComponent call.
	 */
	MigPanel panel;
	private final List<PreferenceField> items=new ArrayList<>();
	
	public ServerSettingsTab() {
		items.add(new SelectField("klops.server.url", ExamSettings.loginUrl.getLabel(), FieldType2.TEXT,
				                     "Die Netzwerkadresse des Prüfungsservers.\n"+
					                 "Es muss zwingend das verschlüsselte HTTPS Protokoll verwendet werden."));
		
		items.add(new SelectField("klops.api.key", "Server-Schlüssel", FieldType2.PASSWORD, 
								  "Ihre Kennung für die Kommunikation mit dem Prüfungsserver.\n\n"+
		                          "Der Server-Schlüssel wird von der Koordination eingerichtet und erlaubt den Zugriff auf einen eigenständigen Bereich innerhalb des Prüfungsservers.\n\n"+
				                  "Behandeln Sie den Server-Schlüssel wie ein Passwort und schützen Sie ihn vor Kenntnisnahme durch Dritte!"));
	}
	
	@Override
	public void setData(@Nullable Object data) {
		for (PreferenceField item:items) {
			item.saveAll();
		}
	}
	
	@Override
	public JComponent getComponent() {
		panel=PreferencesDialog.buildForm(items,null);
		
		JButton button=GuiFactory.createButton("Test");
		
		button.addActionListener(e -> {
			try {
				// Saving first makes the test and later calls use the values just typed.
				setData(null);
				
				PortalUrls.setBaseUrl(Config.getString("klops.server.url"));
				
				// Any answer that throws no DataException counts as a working URL and key.
				JsonFields.call(ExamType.LIST_EXAMS, Map.of());
				
				GuiFactory.showTitledDialog("Test", "Die Login-URL und der Serverschlüssel funktionieren!");
			} catch (DataException err) {
				SwingHelpers.showErrorDialog("Fehler", err.getMessage());
			}
		});
		
		panel.add(button,new CC().skip().wrap() );
		
		JScrollPane scroller=GuiFactory.createScrollPane(panel);
		
		scroller.setBorder(null);
		
		return scroller;
	}

	@Override
	public String getTabName() {
		return "Prüfungsserver";
	}

	@Override
	public String getTooltip() {
		return "Einstellungen zum Klaus-Onlineprüfungsserver";
	}
	
	/**
	 * No field is reset on refresh.
	 */
	@Override
	public void refresh() {
	}
	
}
