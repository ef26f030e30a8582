/*
 * Dialog for picking one area from a given list through a combo box, plus static helpers that
 * build the text shown when areas are locked by other users. The constructor fills the combo
 * before calling build(), and the choice is read back through getSelectedArea once the dialog is
 * submitted.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JComponent;

public class AreaSelectionDialog extends ZensusDialog
{
	private final static Logger logger = Logger.getLogger(AreaSelectionDialog.class.getName());
    private AutoSizeComboBox areaCombo = new AutoSizeComboBox();
    
    AreaSelectionDialog(List<Area2> areas)
    {
        super("Teilbereich wählen", Application.getMainFrame());
        areaCombo.setItems(areas);
        build();
    }
    
    @Override
    public boolean validateInput()
    {
        return true;
    }

    @Override
    public JComponent createContent()
    {
        ScrollablePanel res = new ScrollablePanel();
        res.add(GuiFactory.createLabel2("Teilbereich wählen: "));
        res.add(areaCombo);
        
        return res;
    }

    @Override
    public String createTitle()
    {
        return "Teilbereich wählen";
    }
    
    public Area2 getSelectedArea()
    {
        // The cast assumes the combo holds only Area2 items, as set from the constructor's list.
        return (Area2) areaCombo.getSelectedItem();
    }

    /**
     * Same as {@link #getSelectedArea()}.
     */
    public Area2 getSelectedArea2()
    {
        return getSelectedArea();
    }

    /**
     * Sets the listener that runs when the user confirms the choice, see {@link #setSubmitListener}.
     */
    public void setOnSubmit(SubmitListener3 listener)
    {
        setSubmitListener(listener);
    }
    
    /**
     * Is called, before the dialog is shown.
     */
    @Override
    public void onShow()
    {  
        
    }
    
   
    public static String buildLockedMessage(User locker, boolean global, boolean forceUnlockInfo)
    {
    	// Wraps the single user in a one-element list so both overloads share the same message
    	// format.
    	return AreaSelectionDialog.buildLockedMessage(Collections.singletonList(locker), global, forceUnlockInfo);
    }
    
    public static String buildLockedMessage(List<User> users, boolean global, boolean forceUnlockInfo)
	{
        // Builds one text from the users' names via User.nameProvider, with a comma separator and
        // the localized 'and' separator.
        String lockers = Stuff.join(users , ", ", Messages.getString("generic.enum.seperator.and") ,true, User.nameProvider);
		// global picks the whole-database lock message instead of the single-area one; both
		// receive the joined names as their parameter.
		String msg = global? Messages.getString("areaselectiondialog.er.globalarealocked", lockers) : Messages.getString("areaselectiondialog.er.arealocked", lockers);
	
		// When requested, appends on a new line the hint about requesting an unlock, again in the
		// global or the normal variant.
		if(forceUnlockInfo)
		{
			msg += "\n" + 
					(global? Messages.getString("areaselectiondialog.er.requestinfo.global") : Messages.getString("areaselectiondialog.er.requestinfo.normal"));
		}
		
		return msg;
	}
}
