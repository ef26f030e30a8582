/*
 * Builds a transparent panel with an account field, filled once from the current user's account
 * name, and a project field that onUpdate refills from the database's project name.
 * createComponent returns the same panel built in the constructor, and onUpdate passes the update
 * on to each entry in the children list.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class AccountProjectPanel extends ActivatableView {
	private ScrollablePanel panel;
	protected LabeledTextPanel accountField;
	protected LabeledTextPanel projectField;

	private final List<ActivatableView> children = new ArrayList();

	public AccountProjectPanel() {
		panel = new ScrollablePanel(new LC().insetsAll("0").minWidth("200"));
		panel.setOpaque(false);

		accountField = new LabeledTextPanel("Konto", Application.getUser().getAccountName());
		panel.add(accountField, new CC().gapAfter(String.valueOf(15)));

		projectField = new LabeledTextPanel("Projekt", "");
		panel.add(projectField, new CC().gapAfter(String.valueOf(15)));
		// Runs the update path at construction, after both fields exist, since onUpdate writes to
		// projectField.
		updateIfActive();

	}

	@Override
	public JComponent createComponent() {
		return panel;
	}

	@Override
	public void onUpdate() {
		Evaluation evaluation = Application.getDatabase();

		if (projectField != null) {
			projectField.setText(evaluation.getProjectName());
		}

		for (ActivatableView child : children) {
			child.onUpdate();
		}
	}

}
