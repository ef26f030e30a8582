/*
 * Save file chooser that asks for confirmation before accepting a file that already exists.
 */
package SourceFile;

import java.io.File;

import javax.swing.JFileChooser;

class OverwriteFileChooser extends JFileChooser
{
	final PortalLayoutDialog dialog;

	OverwriteFileChooser(PortalLayoutDialog portalLayoutDialog)
	{
		dialog = portalLayoutDialog;
	}

	@Override
	public void approveSelection(){
	    File f = getSelectedFile();
	    // Returning without calling super.approveSelection keeps the chooser open, so declining
	    // the overwrite lets the user pick another name.
	    if(f.exists())
	    {
	    	boolean tmp = GuiFactory.confirm(Messages.getString("questorpro.customportalpageview.backup.confirm.title"), Messages.getString("questorpro.customportalpageview.backup.overwrite.prompt"));
	        if(tmp){
	            super.approveSelection();
	            return;
	        }else{
	            return;
	      }
	    }
	    else
	    {
	    	super.approveSelection();
	    }

	  }
}
