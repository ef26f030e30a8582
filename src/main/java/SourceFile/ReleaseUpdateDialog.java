/*
 * Dialog for choosing a release time, to the minute, for a named update; it also shows the target
 * directory as HTML. getErrorMessage rejects times that are not in the future. getAction returns a
 * CreateReleaseTaskAction, which reads updateName and releaseDate back from this dialog.
 */
package SourceFile;

import de.talvano.common.gui.dialogs.ActionDialog;

import java.time.Instant;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;

import org.jetbrains.annotations.Nullable;

class ReleaseUpdateDialog extends ActionDialog {
	final UpdateStatusPanel owner;
	String updateName;
	HtmlPane targetDirectory;
	DayPickerDialog releaseDate;

	protected ReleaseUpdateDialog(UpdateStatusPanel panel, String name, String target) {
		super("Update freigeben");
		owner = panel;
		updateName = name;
		releaseDate = new DayPickerDialog(PickerUnit.MINUTE);
		targetDirectory = new HtmlPane(HtmlTags.wrapHtml(target));
	}

	@Override
	public JComponent createContent() {
		ScrollablePanel content = new ScrollablePanel();
		content.add(GuiFactory.createLabel("Termin f\u00fcr die Freigabe", SwingHelpers.BOLD_FONT), new CC().wrap());
		content.add(releaseDate.getPickerComponent(), new CC().wrap());

		content.add(GuiFactory.createLabel("\u00c4nderungsverzeichnis", SwingHelpers.BOLD_FONT), new CC().gapTop("unrel").wrap());
		content.add(targetDirectory, new CC().wrap());

		return content;
	}

	@Nullable
	@Override
	public String getErrorMessage() {
		// The comparison uses the clock at validation time, so a time that was valid when picked
		// fails if it passes while the dialog stays open.
		if (releaseDate.getSelection().toInstant().isBefore(Instant.now())) {
			return "Das gewählte Datum muss in der Zukunft sein.";
		}
		return null;
	}

	@Override
	public ActionTask getAction() {
		return new CreateReleaseTaskAction(this);
	}

	@Override
	public String getName() {
		return "Update freigeben";
	}

	@Override
	public void doAction() {

	}

	@Override
	public String getActionText() {
		return getName();
	}
}
