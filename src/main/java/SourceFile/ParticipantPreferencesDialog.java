/*
 * Dialog for naming the free database parameters. doAction fills one text field per parameter with
 * the stored name. getErrorMessage rejects duplicate non-empty names, and getAction returns an
 * action that writes the fields back. createContent must run before doAction or validation,
 * because it creates the text fields.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.gui.dialogs.ActionDialog;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;

import net.miginfocom.layout.LC;

import org.jetbrains.annotations.Nullable;

public class ParticipantPreferencesDialog extends ActionDialog {

	/**
	 * Sets how many fields exist; it is also the number of parameters read and written, numbered 1
	 * to 10.
	 */
	private final int participantCount = 10;
	GenericTextField nameFields[] = new GenericTextField[participantCount];

	public ParticipantPreferencesDialog(String name) {
		super(name);
	}

	@Override
	public String getActionText() {
		return Messages.getString("participantpreferencesdialog.title");
	}

	@Override
	public JComponent createContent() {
		ScrollablePanel text = new ScrollablePanel(new LC().wrapAfter(1));
		text.add(GuiFactory.createLabel(Messages.getString("participantpreferencesdialog.la.name.property")));

		for (int i = 0; i < nameFields.length; i++) {
			nameFields[i] = new GenericTextField(30, null);
			text.add(nameFields[i]);
		}
		return text;
	}

	@Override
	@Nullable
	public String getErrorMessage() {
		// Collects the non-empty names seen so far. The first repeat returns an error naming it:
		// "Age" in fields 2 and 5 fails at field 5. Empty fields are skipped, so any number of
		// them may stay blank.
		Set<String> doubles = new HashSet<String>();
		for (int i = 0; i < nameFields.length; i++) {
			//validate
			if (!Stuff.isEmpty(nameFields[i].getText())) {
				if (doubles.contains(nameFields[i].getText())) {
					return Messages.getString("participantpreferencesdialog.er.invalid.values", nameFields[i].getText());
				} else {
					if (!Stuff.isEmpty(nameFields[i].getText())) {
						doubles.add(nameFields[i].getText());
					}
				}
			}
		}
		return null;
	}

	@Override
	public ActionTask getAction() {
		return new ParticipantPreferencesAction(this);
	}

	@Override
	public String getDetails() {
		return Messages.getString("participantpreferencesdialog.title");
	}

	@Override
	public String getName() {
		return Messages.getString("participantpreferencesdialog.title");
	}

	@Override
	public void doAction() {
		for (int i = 0; i < nameFields.length; i++) {
			nameFields[i].setText(ParticipantForm.getFreeDbParamName(i + 1));
		}
	}
}
