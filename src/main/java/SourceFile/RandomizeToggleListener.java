/*
 * Applies a randomization check box toggle to its yes/no setting. If the parent panel's numbering
 * mode is numbered, an error is shown and the box is unchecked instead.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Binds a randomization check box to its parent page and the associated setting.
 */
class RandomizeToggleListener implements ActionListener {
	final ListenedCheckBox checkbox;
	final YesNoSetting2 option;
	final Evaluation exam;
	final OnlinePublishPanel parent;

	RandomizeToggleListener( OnlinePublishPanel onlinePublishPanel, ListenedCheckBox checkBox, YesNoSetting2 setting, Evaluation eval ) {
		this.parent = onlinePublishPanel;
		this.checkbox = checkBox;
		this.option = setting;
		this.exam = eval;
	}

	@Override
	public void actionPerformed( ActionEvent e ) {
		// check invalid configuration
		if( this.checkbox.isSelected() && this.parent.isNumbered() ) {
			OnlinePublishPanel.showError("Verwürfelung und Nummerierung können nicht gleichzeitig gewählt werden. Entscheiden Sie sich bitte für Verwürfelung oder Nummerieung");
			this.checkbox.setSelected( false );
		} else {
			this.option.setBoolean( exam, this.checkbox.isSelected());
		}
	}
}
