/*
 * Wraps a mail settings editor in a tab that loads the current user's mail settings when shown and
 * writes the edits back on save. The editor type is chosen once at construction from the
 * application's special mode, and the tab name is a fixed string rather than a message key.
 */
package SourceFile;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import net.miginfocom.layout.LC;

class EmailSettingsTab extends ObservableTab<Object> implements MailSettingHolder {

	
	/**
	 * Mail settings object taken from the current user at construction; getComponent, refresh and
	 * setData all work on this same instance.
	 */
	MailSetting settings;
	
	MailSettingsPanel editor;
	
	JComponent panel;
	
	
	EmailSettingsTab() {
		
		super();
		if(Application.isSpecialModeActive()) {
			editor = new ToolsPage();
		} else {
			editor = new MailSettingsPanel2();
		}
		this.settings = getMailSetting();
		panel = new MigPanel(new LC().wrapAfter(1));
		// A note below the editor tells the user that changes apply only after a restart.
		panel.add(editor.getEditorComponent());
		
		panel.add(ComponentFactory.createLabel(Messages.getString("preferencesdialog.ti.note") + ' '));
		panel.add(ComponentFactory.createLabel2(Messages.getString("preferencesdialog.it.changes.become.effective.after.restart")));
	}

	
	@Override
	public void setData(Object pTargetObject) {
		// Copies the editor's values into the held settings object; the argument is ignored.
		editor.applyTo(settings);
	}

	@Override
	public MailSetting getMailSetting() {
		return Application.getUser().getMailSettings();
	}

	@Override
	public JComponent getComponent() {
		// The editor is reloaded from the settings each time the component is requested, so it
		// shows the stored values rather than earlier unsaved edits.
		editor.loadFrom(settings);
		JScrollPane sp = ComponentFactory.createScrollPane(panel);
		sp.setBorder(null);
		return sp;
	}

	@Override
	public String getTabName() {
		return "E-Mail-Einstellungen";
	}

	@Override
	public String getTooltip() {
		return "E-Mail-Einstellungen";
	}

	@Override
	public void refresh() {
		editor.loadFrom(settings);
	}
}
