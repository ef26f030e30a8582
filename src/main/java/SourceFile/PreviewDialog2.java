/*
 * Dialog for trying out a preview of the exam. It shows the first preview password, a button that
 * copies it, and a button that opens previewUrl in the browser. Leaving the dialog deletes the
 * preview exam through DeletePreviewJob, both through the regular action and through cancel().
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.common.gui.dialogs.ActionDialog;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.layout.LC;

import org.jetbrains.annotations.Nullable;

class PreviewDialog2 extends ActionDialog
{
	/**
	 * Package-private so that PreviewLinkButton can read it.
	 */
	String	previewUrl;
	
	private List<String> passwords;

	private int examId;

	public PreviewDialog2(String previewUrl, List<String> passwords, int examId)
	{
		super("Vorschau benutzen");
		this.previewUrl = previewUrl;
		this.passwords = passwords;
		this.examId = examId;
	}
	
	@Override
	public JComponent createContent()
	{
		JPanel cp = new ScrollablePanel(new LC().wrapAfter(1));
		// passwords must hold at least one entry; only the first is shown and copied.
		cp.add(GuiFactory.createLabel("Vorschaukennwort: " + passwords.get(0)));
		JButton b = GuiFactory.createButton("Kennwort in Zwischenablage kopieren");
		b.addActionListener(event -> {
			StringSelection stringSelection = new StringSelection(passwords.get(0));
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringSelection, stringSelection);
		});
		cp.add(b);
		cp.add(new PreviewLinkButton(this, "Prüfungsvorschau im Browser öffnen"));
		cp.add(GuiFactory.createLabel("Die Vorschauprüfung wird gelöscht, sobald Sie dieses Fenster schließen."));
		return cp;
	}
	
	@Override
	public boolean hasCancelButton()
	{
		// There is no cancel button, so the dialog is left through its action or by closing the
		// window.
		return false;
	}

	@Override
	@Nullable
	public String getErrorMessage()
	{
		return null;
	}
	
	@Override
	public ActionTask getAction()
	{
		// The dialog's action deletes the preview exam with this id.
		return new DeletePreviewJob(examId);
	}
	
	
	@Override
	public void cancel()
	{
		super.cancel();
		
		// Closing without the action still queues the deletion, so the preview is removed in both
		// cases.
		ActionRunner.enqueueAction(new DeletePreviewJob(examId));
	}


	@Override
	public String getName() {
		return "Vorschau ausprobieren";
	}


	@Override
	public void doAction() {
	}


	@Override
	public String getActionText() {
		return getName();
	}
}
