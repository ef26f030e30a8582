/*
 * Non-modal dialog that shows a layout text read-only and offers to export it to a file or to
 * delete it. Callers pass the text with setLayoutText, which fills the text area, sizes it by
 * length and repacks; the export and delete buttons and the Enter key call back into the dialog
 * through small listener classes. Deletion itself is left to the caller-supplied callback, which
 * the dialog triggers only after confirmation.
 */
package SourceFile;

import de.talvano.common.gui.AbstractDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.StringUtils;

public class PortalLayoutDialog extends AbstractDialog
{
	private JTextArea textArea;
	/**
	 * Starts empty, so an export before setLayoutText writes an empty text.
	 */
	private String layoutText = "";
	/**
	 * Set by the first updateTextArea; until then packDialog only centers the window and does not
	 * resize it.
	 */
	private boolean loaded;
	/**
	 * Created on the first export and reused afterwards, so the chooser keeps its last directory
	 * between exports.
	 */
	private JFileChooser fileChooser;
	private ActionListener callback;
	private JScrollPane scrollPane;

	public PortalLayoutDialog(ActionListener callback)
	{
		this("", callback);
	}

	public PortalLayoutDialog(String title, ActionListener callback)
	{
		super(title, Application.getMainFrame(), false);
		this.callback = callback;
		build();
		// Added after build so the listener reaches the components just created; Enter then
		// submits from any focused child.
		SwingHelpers.addKeyListenerRecursive(this, new EnterKeyAdapter(this));
		setHorizontalScrollPolicy(false);
		setVerticalScrollPolicy(false);
	}

	public void setLayoutText(String string)
	{
		this.layoutText = string;
		updateTextArea();
		packDialog();
		// Moving the caret to 0 keeps the view scrolled to the top after a long text is set.
		textArea.setCaretPosition(0);
	}

	public void setCallback(ActionListener callback)
	{
		this.callback = callback;
	}

	@Override
	public boolean validateInput()
	{
		return true;
	}

	@Override
	public JComponent createContent()
	{
		MigPanel panel;
		MigPanel customPanel;

		getContentPane().setLayout(new MigLayout(new LC().insetsAll("6").wrapAfter(1)));

		textArea = new JTextArea();
		panel = new MigPanel();
		customPanel = new MigPanel();
		Border border = BorderFactory.createLineBorder(Application.getConfig().getBorderColor(), 1);
		JLabel label = new JLabel(Messages.getString("questorpro.customportalpageview.dialog.label"));
		ActionButton exportTapestryBt = new ActionButton(
			Messages.getString("questorpro.customportalpageview.dialog.export.tapestry.bt"));
		ActionButton deleteTapestryBt = new ActionButton(
			Messages.getString("questorpro.customportalpageview.dialog.delete.tapestry.bt"));
		exportTapestryBt.addActionListener(new ExportAction(this));
		deleteTapestryBt.addActionListener(new DeleteAction(this));
		textArea.setColumns(55);
		textArea.setEditable(false);
		textArea.setWrapStyleWord(true);
		textArea.setLineWrap(true);
		textArea.setOpaque(true);

		this.scrollPane = SwingHelpers.createSizedEmptyScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		this.scrollPane.setViewportView(textArea);
		this.scrollPane.setOpaque(false);
		this.scrollPane.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));
		this.scrollPane.setBackground(Color.white);

		customPanel.setBorder(border);
		customPanel.add(label, new CC().wrap());
		customPanel.add(scrollPane, new CC().spanX().grow().push().wrap());
		customPanel.add(exportTapestryBt, new CC().alignX("right"));
		customPanel.add(deleteTapestryBt, new CC().alignX("right"));
		customPanel.setPreferredSize(new Dimension(380, 330));

		panel.add(customPanel, new CC().grow().push());
		return panel;
	}

	void confirmDelete(ActionEvent e)
	{
		// The callback runs only when the user confirms, and the dialog hides itself after it has
		// run.
		if (GuiFactory.confirm(Messages.getString("questorpro.customportalpageview.backup.confirm.title"),
			Messages.getString("questorpro.customportalpageview.backup.delete.prompt"))) {
			callback.actionPerformed(e);
			this.setVisible(false);
		}
	}

	void exportToFile()
	{

		if (fileChooser == null) {
			fileChooser = new OverwriteFileChooser(this);

			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		}

		if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			File selectedFile = fileChooser.getSelectedFile();
			// A null selection or an existing file that cannot be written is reported and nothing
			// is written.
			if (selectedFile == null || (selectedFile.exists() && !selectedFile.canWrite())) {
				GuiFactory.showErrorDialog(
					Messages.getString("questorpro.customportalpageview.backup.error"));
				return;
			}
			File zipFile = null;
			BufferedWriter out = null;
			try {
				// The text goes to a temporary file first, which is then handed to
				// ZipUtil.zipFiles with the chosen file as the target.
				zipFile = TempFiles.createTempFile("Custom_web_layout", "layout");
				out = new BufferedWriter(new FileWriter(zipFile.getPath()));
				out.write(layoutText);
			} catch (IOException exception) {
				GuiFactory.showErrorDialog(
					Messages.getString("questorpro.customportalpageview.backup.error"));
			} finally {
				// Closing in finally releases the writer even when the write throws; a failure
				// while closing is ignored.
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException ignore) {
				}
			}
			if (zipFile != null) {
				try {
					ZipUtil.zipFiles(selectedFile, new File[] { zipFile }, null);
				} catch (DataException ignore) {
					GuiFactory.showErrorDialog(
						Messages.getString("questorpro.customportalpageview.backup.error"));
				}
			}
		}
	}

	private void updateTextArea()
	{
		loaded = true;

		// Rows come from length bands and line count: under 100 characters gives 2, under 600
		// gives 12, otherwise 20, then raised to the newline count plus 2. Example: 250 characters
		// with 15 newlines gives max(12, 17) = 17 rows.
		int numLines = 2;

		if (layoutText.length() < 100) {
			numLines = 2;
		}
		else if (layoutText.length() < 600) {
			numLines = 12;
		}
		else {
			numLines = 20;
		}
		int numBr = StringUtils.countMatches(layoutText, "\n");

		numLines = Math.max(numLines, numBr + 2);
		this.textArea.setText(layoutText);
		this.textArea.setRows(numLines);
	}

	@Override
	public void onShow()
	{
	}

	@Override
	public boolean hasOkButton()
	{
		return false;
	}

	@Override
	public void packDialog()
	{
		// Once loaded, the root pane is sized to the scroll pane plus 50 pixels in width and 150
		// in height, clamped to the screen, and then packed.
		if (loaded) {
			getRootPane()
				.setPreferredSize(new Dimension(scrollPane.getWidth() + 50, scrollPane.getHeight() + 150));
			SwingHelpers.clampToScreen(this);
			super.pack();
		}

		// Centering happens only while the dialog is hidden, so repacking a dialog already on
		// screen leaves its position as it is.
		if (!isVisible()) {
			SwingHelpers.centerWindow(this);
		}
	}
}
