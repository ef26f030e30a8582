/*
 * Offers three output modes as mutually exclusive radio buttons plus a help button, and reports
 * the choice through getMode. Constructor flags can hide the preview and cover-letter buttons. The
 * optional listener is told of every click on any of the three buttons. Nothing is loaded or
 * saved; the starting selection comes from the constructor alone.
 */
package SourceFile;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.layout.CC;

public class PreviewModePanel implements SettingItem {

	private final JRadioButton	previewButton;

	private final JRadioButton	realButton;

	private final JRadioButton	coverLetterButton;

	private final JButton		helpButton;

	private final boolean		showPreview;

	private final boolean		showCoverLetter;

	public PreviewModePanel(SelectionListener listener, boolean withPreview, boolean withCoverletter){
		this.showPreview = withPreview;
		this.showCoverLetter = withCoverletter;
		previewButton = GuiFactory.createRadioButton(Messages.getString("paperquestoptions.previeworreal.preview"));
		realButton = GuiFactory.createRadioButton(Messages.getString("paperquestoptions.previeworreal.real"));
		coverLetterButton = GuiFactory.createRadioButton(Messages.getString("paperquestoptions.previeworreal.coverletter"));
		if (listener != null){
			previewButton.addActionListener(event -> listener.selectionChanged());
			realButton.addActionListener(ae -> listener.selectionChanged());
			coverLetterButton.addActionListener(ae -> listener.selectionChanged());
		}
		helpButton = GuiFactory.createButton(Messages.getString("paperquestoptions.previeworreal.ti"),
				Messages.getString("paperquestoptions.previeworreal.he"));
		ButtonGroup g = new ButtonGroup();
		g.add(previewButton);
		g.add(realButton);
		g.add(coverLetterButton);
		// Preview starts selected when it is offered; otherwise the always-visible real-output
		// button is selected, so a hidden button is never the starting choice.
		if (withPreview){
			previewButton.setSelected(true);
		} else {
			realButton.setSelected(true);
		}
		previewButton.setVisible(withPreview);
		coverLetterButton.setVisible(withCoverletter);
	}

	@Override
	public void addToPanel(JPanel panel) {
		// hideMode(3) lets a hidden button give up its space in the row instead of leaving a gap.
		panel.add(previewButton, new CC().split(showPreview && showCoverLetter ? 3 : 2)
				.hideMode(3));
		panel.add(realButton);
		panel.add(coverLetterButton, new CC().hideMode(3));
		panel.add(helpButton, new CC().tag("right"));
	}

	@Override
	public JLabel getLabel() {
		return null;
	}

	@Override
	public String validateItem() {
		return null;
	}

	public OutputMode getMode() {
		// Selection is checked in the order preview, then cover letter; anything else, including
		// the real-output button, counts as NORMAL.
		if (previewButton != null && previewButton.isSelected()){
			return OutputMode.PREVIEW;
		} else if (coverLetterButton != null && coverLetterButton.isSelected()){
			return OutputMode.COVER_LETTER_ONLY;
		}
		return OutputMode.NORMAL;
	}

	@Override
	public void load() {

	}

	@Override
	public void save() {

	}

}
