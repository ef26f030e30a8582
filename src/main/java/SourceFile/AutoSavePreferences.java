/*
 * Preferences page with no global items that adds a startup update-check checkbox and an autosave
 * interval field to the inherited miscellaneous items. After saving, it suspends or resumes the
 * backup manager depending on the stored interval.
 */
package SourceFile;

import java.util.List;
import java.util.Vector;

public class AutoSavePreferences extends PreferencesDialog
{

	public AutoSavePreferences(boolean isPro)
	{
		super(isPro);
	}
	
	@Override
	List<ConfigurableField> createGlobalItems()
	{
		return new Vector<ConfigurableField>();
	}
	
	@Override
	List<PreferenceField> createMiscItems()
	{
		List<PreferenceField> res = super.createMiscItems();
		
		res.add(new SelectField("user.no_auto_update_on_startup", Messages.getString("preferences.cb.no.update.check.on.startup"), FieldType2.CHECKBOX)); 
	
		res.add(new SelectField(     "user.autosave_interval"
					, Messages.getString("filedbpreferences.interval.for.autosave")
					, new String[] {"0", "120", "1"}
					, "5"
					, FieldType2.NUMBER
					, Messages.getString("filedbpreferences.he.auto.save")
					, new AutoSaveListener(this)
				));
		
		
		return res;
	}
	
	@Override
	void afterSave()
	{
		// An interval of 0 suspends backups, and any other value resumes them.
		if(Config.getInt("user.autosave_interval") == 0)
		{
			BackupManager.suspend();
		}
		else
		{
			BackupManager.resume();
		}
	}
}
