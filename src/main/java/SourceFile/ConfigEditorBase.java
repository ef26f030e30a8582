/*
 * Base for a panel in which an image is chosen, previewed and deleted through a LogoChooser that
 * the subclass creates. getPanel builds the panel lazily and creates the editor, size label and
 * delete button there. The other public methods dereference those fields, so getPanel must run
 * first. A successful choice enables deletion and calls onCreated; deleting asks canDelete, then
 * resets and calls onClosed.
 */
package SourceFile;

import de.talvano.common.Language;

import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JLabel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public abstract class ConfigEditorBase
{

	private static final Dimension PREFERRED_SIZE = new Dimension(
			220, 80);
	
	private final String title; 
	private final String description;
	private LogoChooser editor;
	private JLabel sizeLabel;
	private JButton deleteButton;
	private ScrollablePanel panel;

	public ConfigEditorBase(String title, @NonNls String description)
	{
		super();
		this.title = title;
		this.description = description;
	}
	
	@NotNull
	protected abstract LogoChooser createEditor(String title, Dimension size);
	
	/**
	 * Passes the language to the editor and reloads its current image before the size text is
	 * refreshed.
	 */
	public void applyLanguage(Language language)
	{
		editor.setLanguage(language);
		editor.loadCurrentImage();
		editor.switchLanguage(language);
		refreshStatus();
	}

	/**
	 * Subclass hooks, called after an image is chosen and after it is deleted.
	 */
	protected void onCreated() {}
	protected void onClosed() {}
	
	/**
	 * A subclass that returns false makes the delete button do nothing.
	 */
	protected boolean canDelete() { return true; }
	
	public void refreshStatus()
	{
		sizeLabel.setText(editor.getSizeText());
	}
	
	public ScrollablePanel getPanel()
	{
		if (panel == null)
		{
			editor = createEditor(title, PREFERRED_SIZE);
			// When the chooser reports success, deletion becomes possible and the size text
			// updates.
			editor.setSuccessListener(() -> {
					deleteButton.setEnabled(true);
					refreshStatus();
					onCreated();
			});			
			// One centered column with each component on its own row, except that the choose and
			// delete buttons share one split cell and have the same width through their size
			// group.
			panel = new ScrollablePanel(
					new LC().fill().wrapAfter(1),
					new AC().align("center"));
			panel.add(ComponentFactory.createLabel(description));
			sizeLabel = new JLabel();
			panel.add(sizeLabel);
			panel.add(editor.getImagePreview());
			panel.add(editor.getChooseButton(), new CC().sizeGroupX("select_delete_btns").split(2));
			deleteButton = ComponentFactory.createButton("Löschen");
			deleteButton.addActionListener(new DeleteButtonListener(this));
			panel.add(deleteButton, new CC().sizeGroupX("select_delete_btns"));
		}	
		return panel;
	}

	public void setEditable(boolean editable)
	{
		editor.getImagePreview().setEnabled(editable);
		editor.getChooseButton().setEnabled(editable);
        // The delete button stays disabled while no image is present, even when editing is
        // allowed.
        deleteButton.setEnabled(editable && editor.hasImage());
	}

	public boolean hasSelection()
	{
		return editor.hasImage();
	}

	public void reset()
	{
		editor.clear();
		deleteButton.setEnabled(false);
		refreshStatus();
	}

}
