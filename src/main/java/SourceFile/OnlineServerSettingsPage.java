/*
 * Preferences page for the online exam server, with CSV delimiter controls in the misc tab. With
 * the online portal feature it adds server and online-text tabs; without it, it adds a calibration
 * print checkbox and, outside the scan edition, an exam-id option. validateInput and cancel work
 * with the delimiter panel built in createContent, and a set submit listener is told of each save.
 * Static helpers turn the configured server URL and key into a warning or an error message.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.KlausMain;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class OnlineServerSettingsPage extends AutoSavePreferences {
	/**
	 * Built in createContent and null until then; validateInput checks for null, while cancel uses
	 * it directly.
	 */
	CsvDelimiterPanel calibrationPanel;

	/** Told after the settings have been saved; may be null. */
	private SubmitListener3 submitListener;
	
	public OnlineServerSettingsPage() {
		super(KlausMain.isMailEnabled());
	}

	public void setSubmitListener(SubmitListener3 submitListener) {
		this.submitListener = submitListener;
	}

	@Override
	void afterSave() {
		super.afterSave();
		if (submitListener != null) {
			submitListener.submitted();
		}
	}
	
	public static String getApiKey() {
		return Config.getString("klops.api.key");
	}
	
	public static String getServerUrl() {
		return Config.getString("klops.server.url");
	}

	/**
	 * Returns HTML warning text when the portal base URL and the configured server URL still
	 * differ after each loses one trailing slash, and null when they match; for example "host/"
	 * and "host" both become "host" and give null. A demo licence gets an activation prompt in
	 * place of the mismatch notice.
	 */
	public static String getLoginUrlWarning() {
		String loginUrl=PortalUrls.getBaseUrl();
		
		String effectiveUrl = StringUtils.removeEnd(loginUrl, "/");
		String baseUrl = StringUtils.removeEnd(getServerUrl(), "/");
		
		if (!effectiveUrl.equals(baseUrl)) {
			StringBuffer buffer=new StringBuffer();
			buffer.append("<html>");
			   
			if (Initializer.isDemoLicence()) {
				 buffer.append("Sie nutzen Klaus derzeit als Demo-Version.<br>"+
			                   "Aktivieren Sie bitte jetzt Ihre Lizenz, damit Sie mit dem Prüfungsserver dieser Prüfung arbeiten können: <br>"+loginUrl);
			}
			else {
				 buffer.append("Die Login-URL dieser Prüfung ist auf einem anderen Server:<br>" +
					           effectiveUrl + 
					           "<br><br>Passen Sie ggf. unter Datei-Einstellungen die Login-URL an, <br>damit Sie mit diesem Prüfungsserver kommunizieren können.");
			}
			
			buffer.append("</html>");
			return buffer.toString();
		}
		
		return null;
	}
	
	@Override
	protected List<ObservableTab<?>> createExtraTabs() {
		// Without the portal feature no extra tabs are offered, and null is returned rather than
		// an empty list.
		if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
			return List.of(new ServerSettingsTab(), new OnlineTextsSettingsPage());
		}
		
		return null;
	}

	@Override
	public JComponent createContent() {
		JComponent panel=super.createContent();
		
		calibrationPanel = new CsvDelimiterPanel();
		calibrationPanel.layoutInto(getMiscTab().getPanel());
		calibrationPanel.setColumnDelimiterLabel(Messages.getString("csvdelimiter.columndelimiter.bold"));
		calibrationPanel.setDecimalSeparatorLabel(Messages.getString("csvdelimiter.decimalseparator.bold"));
		calibrationPanel.setTextDelimiterLabel(Messages.getString("csvdelimiter.textdelimiter.bold"));

		// Loading and then saving at once writes the values shown back to the preferences as soon
		// as the panel is built.
		calibrationPanel.loadFromPreferences();
		calibrationPanel.saveToPreferences();
		
		return panel;
	}
	
	@Override
	public boolean validateInput() {
		// Before createContent there is nothing to check, so the page counts as valid.
		if (calibrationPanel == null) {
			return true;
		}
		
		String error = calibrationPanel.getValidationError();
		
		if (error != null) {
			GuiFactory.showErrorDialog(error);
			return false;
		}
		
		// Delimiters are stored before the inherited validation runs, so they stay saved even if
		// that validation fails.
		calibrationPanel.saveToPreferences();
		
		return super.validateInput();
	}
	
	@Override
	public void cancel() {
		super.cancel();
		calibrationPanel.loadFromPreferences();
	}
	
	@Override
	List<ConfigurableField> createGlobalItems() {
		List<ConfigurableField> list=new ArrayList<>();
		
		// With the portal feature the list stays empty; otherwise it holds only the calibration
		// intro-page checkbox.
		if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
			return list;
		}
		
		list.add(new SelectField("caliPrntCS" , 
				                    Messages.getString("preferencesdialog.calibration.print.intropage"), 
				                    FieldType2.CHECKBOX));
		
		return list;
	}
	
	@Override
	List<PreferenceField> createMiscItems() {
		List<PreferenceField> list=super.createMiscItems();
		
		if (!KlausMain.isScanEdition() && !Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
			list.add(new SelectField("klaus.generate.exam.id", Messages.getString("klauspreferences.generate.exam.id"), FieldType2.CHECKBOX,  Messages.getString("klauspreferences.he.generate.exam.id")));
		}
		
		return list;
	}
	
	@Override
	@NotNull 
	protected PrintSettingsTab createPrintTab() {
		return new ExamPreferencesPanel(this);
	}

	
	public static String validateServerSettings() {
		
		String url = getServerUrl();
		
		if (Stuff.isEmpty(getServerUrl())) {
			return null;
		}
		
		if (!Stuff.isValidUrl(url)) {
			return "Ungültige Adresse für Prüfungsserver";
		}
		
		if (!url.toLowerCase().matches("^https://.*")) {
			if (!Config.getBoolean("klops.allow.http")) {
				return "Prüfungsserver muss per HTTPS angesprochen werden";
			}
		}
		
		if (Stuff.isEmpty(getApiKey())) {
			return "Kein Server-Schlüssel eingestellt";
		}
		
		String mail=Config.getString("klops.notification.email");
		
		if (!Stuff.isEmpty(mail, true) && !Stuff.isValidEmail(mail)) {
			return "Ungültige E-Mail-Adresse für Benachrichtigungen";
		}
		
		return null;
	}
	

}
