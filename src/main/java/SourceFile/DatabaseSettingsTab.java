/*
 * Builds the database connection tab from the configured database settings and shows host, name,
 * user and password fields in a two-column form. The text fields themselves belong to the owning
 * PreferencesDialog. getComponent also stores the loaded user, password and URL in that dialog,
 * which later compares them against the edited fields.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import javax.swing.JComponent;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;

class DatabaseSettingsTab extends ObservableTab<Object> {

	/**
	 * Owning dialog; holds the shared database text fields and the saved values they are compared
	 * against.
	 */
	final PreferencesDialog dialog;
	
	DatabaseSettingsTab(final PreferencesDialog p_prefDialog) {
		
		super();
		dialog = p_prefDialog;
	}
	
	@Override
	public void setData(Object pTargetObject) {}

	@Override
	public JComponent getComponent() {
		
		MigPanel p = new MigPanel(new LC().wrapAfter(2),
										   new AC().align("right").gap().align("left"));
		String s = null;
		// With no database configuration the saved values and the user field become empty strings,
		// so the later comparison has a defined baseline.
		DatabaseConfig db = Initializer.getDbmsConfig().getDatabaseConfig();
		if(db != null) {
			s = db.getDatabase();
			dialog.savedUrl = s;
			dialog.savedUser = db.getUser();
			dialog.dbUserField.setText(dialog.savedUser);
			dialog.savedPassword = db.getPassword();
			dialog.dbPasswordField.setText(dialog.savedPassword);
		} else {
			dialog.savedUser = "";
			dialog.savedPassword = "";
			s = "";
			dialog.dbUserField.setText("");
		}
		// jdbc:postgresql://host/name
		String[] chunks = s.split("/");
		if(chunks.length >= 3) {
			dialog.dbHostField.setText(chunks[2]);
		}
		if(chunks.length >= 4) {
			dialog.dbNameField.setText(chunks[3]);
		}
		
		p.add(ComponentFactory.createLabel2(Messages.getString("preferencesdialog.db.host")));
		p.add(dialog.dbHostField);
		p.add(ComponentFactory.createLabel2(Messages.getString("preferencesdialog.db.name")));
		p.add(dialog.dbNameField);
		p.add(ComponentFactory.createLabel2(Messages.getString("preferencesdialog.db.username")));
		p.add(dialog.dbUserField);
		p.add(ComponentFactory.createLabel2(Messages.getString("preferencesdialog.db.password")));
		p.add(dialog.dbPasswordField);
		return p;
	}

	@Override
	public String getTabName() {
		
		return Messages.getString("preferencesdialog.ti.database");
	}

	@Override
	public String getTooltip() {
		
		return Messages.getString("preferencesdialog.tt.database.setting");
	}

	@Override
	public void refresh() {}

}
