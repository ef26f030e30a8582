/*
 * Edits the properties of one user through a UserEditor and saves them when the input is accepted.
 * With no user given it edits the logged-in user, which getTargetUser looks up each time it is
 * needed.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;

public class ChangeUserPropertiesDialog extends ZensusDialog {

	private UserEditor propertiesPanel;

	private User user;

	public ChangeUserPropertiesDialog() {
		this(null);
	}

	public ChangeUserPropertiesDialog(User user) {
		this.user = user;
	}

	@Override
	public JComponent createContent() {
		ScrollablePanel panel = new ScrollablePanel();
		propertiesPanel = new UserEditor();
		// Names can't be edited here; only the other properties change.
		propertiesPanel.setNamesEditable(false);
		panel.add(propertiesPanel.getPanel(), new CC().grow().push());
		return panel;
	}

	@Override
	public void onShow() {
		propertiesPanel.applyValue(getTargetUser());
		propertiesPanel.setEditMode(true);
	}

	@Override
	public boolean validateInput() {
		String errorMessage = propertiesPanel.getErrorMessage();
		if (errorMessage != null) {
			GuiFactory.showErrorDialog(errorMessage);
			return false;
		}

		User targetUser = getTargetUser();
		// Builds a user from the editor's values and copies its properties onto the existing
		// target, which is then saved, so the target object itself stays the same instance.
		targetUser.applyProperties(propertiesPanel.buildUser());
		targetUser.save();

		MessageBus.info(Messages.getString("changeuserpropsdia.propschanged"));
		return true;
	}

	private User getTargetUser() {
		if (user == null) {
			return Application.getUser();
		}
		return user;
	}

	@Override
	public String createTitle() {
		return Messages.getString("changeuserpropsdia.ti");
	}
}
