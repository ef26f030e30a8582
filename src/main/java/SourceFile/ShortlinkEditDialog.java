/*
 * Lets the user set the shortlink name for the current evaluation, in the kind chosen by a
 * ShortlinkMode. createContent shows the URL prefix and a name field, and setPendingText and
 * onShow preload that field. validateInput checks the name, creates or renames the link through
 * ShortlinkService, and then notifies the change listeners.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class ShortlinkEditDialog extends ZensusDialog
{
	private static final Logger LOG = Logger.getLogger(ShortlinkEditDialog.class.getName());
	private String pendingText;
	private GenericTextField textField;
	private JLabel prefixLabel;
	private ShortlinkMode mode;
	/** told after the shortlink was created or renamed */
	private final List<SubmitListener3> changeListeners = new ArrayList<>();

	public ShortlinkEditDialog(ShortlinkMode mode)
	{
		super(Messages.getString("shortlink.edit.bt"));
		this.mode = mode;
		build();
	}

	@Override
	public String getName()
	{
		return Messages.getString("shortlink.edit.bt");
	}

	@Override
	public String createTitle()
	{
		return Messages.getString("shortlink.edit.bt");
	}

	@Override
	public boolean validateInput()
	{
		String text = textField.getText();
		Evaluation evaluation = Application.getDatabase();
		AccessToken participant = null;
		ShortlinkTarget target = ShortlinkTarget.QUESTOR_LOGIN;
		// Only QUESTIONNAIRE ties the link to a participant, the universal access token;
		// QUESTIONNAIRE and LOGINPAGE both keep the login target, matching toLinkType.
		if (mode == ShortlinkMode.QUESTIONNAIRE)
		{
			participant = AccessToken.findUniversal(evaluation);
		}
		else if (mode == ShortlinkMode.ANONYMIZE)
		{
			target = ShortlinkTarget.ANONYMIZE;
		}
		else if (mode == ShortlinkMode.RESULT)
		{
			target = ShortlinkTarget.QUESTOR_RESULT;
		}
		else if (mode == ShortlinkMode.IMMEDIATE_RESULT)
		{
			target = ShortlinkTarget.IMMEDIATE_RESULT;
		}
		if (Stuff.isBlank(text, true))
		{
			GuiFactory.showErrorDialog(Messages.getString("generic.er.title"), Messages.getString("welleonlineeditor.er.empty.shortlink"));
			return false;
		}
		String trimmed = text.trim();
		String currentName = ShortlinkService.findShortname(participant, target, evaluation.getId());
		// An unchanged name, after trimming and a collated comparison, is accepted without calling
		// the service or notifying listeners; with current 'abc', typing ' abc ' returns true at
		// once.
		if (Messages.equalsCollated(trimmed, currentName))
		{
			return true;
		}
		String error = ShortlinkService.validateShortname(trimmed);
		if (error != null)
		{
			GuiFactory.showErrorDialog(error);
			return false;
		}
		// With no existing name a new link is registered; otherwise the existing one is renamed to
		// the trimmed text.
		if (currentName == null)
		{
			ShortlinkService.registerShortlink(trimmed, evaluation.getId(), target, participant);
		}
		else
		{
			ShortlinkService.renameShortlink(evaluation.getId(), target, participant, trimmed);
		}
		// Listeners run in the order they were added, and only after a successful create or
		// rename.
		for (SubmitListener3 listener : changeListeners)
		{
			listener.submitted();
		}
		return true;
	}

	/**
	 * The listener is told each time the shortlink was created or renamed.
	 */
	public void addChangeListener(SubmitListener3 listener)
	{
		// Adding the same listener twice makes it run twice.
		changeListeners.add(listener);
	}

	/**
	 * Same as {@link #addChangeListener(SubmitListener3)}.
	 */
	public void setCallback(SubmitListener3 listener)
	{
		addChangeListener(listener);
	}

	/**
	 * Same as {@link #addChangeListener(SubmitListener3)}.
	 */
	public void setOnChange(SubmitListener3 listener)
	{
		addChangeListener(listener);
	}

	/**
	 * Maps a mode to the link kind used for the URL prefix; LOGINPAGE and QUESTIONNAIRE share the
	 * login target, and ANONYMIZE is the fallback.
	 */
	private static ShortlinkTarget toLinkType(ShortlinkMode mode)
	{
		if (mode == ShortlinkMode.QUESTIONNAIRE || mode == ShortlinkMode.LOGINPAGE)
		{
			return ShortlinkTarget.QUESTOR_LOGIN;
		}
		if (mode == ShortlinkMode.RESULT)
		{
			return ShortlinkTarget.QUESTOR_RESULT;
		}
		if (mode == ShortlinkMode.IMMEDIATE_RESULT)
		{
			return ShortlinkTarget.IMMEDIATE_RESULT;
		}
		return ShortlinkTarget.ANONYMIZE;
	}

	@Override
	public JComponent createContent()
	{
		ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(1));
		JLabel hintLabel = GuiFactory.createLabel2(
				"<html>Hier können Sie einen Kurzlink erzeugen, der direkt auf den Datenzugriff zu diesem Projekt leitet.<br>" +
						"Der Kurzlink darf nur aus den Buchstaben A-Z, a-z und Ziffern bestehen.<br>" +
						"Um einen bestehenden Kurzlink zu löschen, wählen Sie: \"Zufälligen Kurzlink erzeugen\".</html>");
		IconButton randomButton = GuiFactory.createButton("Zufälligen Kurzlink erzeugen");
		// Only replaces the field text with a random identifier; nothing is stored until
		// validateInput accepts.
		randomButton.addActionListener(event -> textField.setText(RandomUtil.randomIdentifier()));
		prefixLabel = GuiFactory.createLabel2(ShortlinkService.buildShortlinkUrl("", toLinkType(mode)));
		textField = GuiFactory.createSizedField(20, 60);
		panel.add(hintLabel);
		panel.add(randomButton);
		panel.add(prefixLabel, new CC().split());
		panel.add(textField, new CC().growX().pushX());
		return panel;
	}

	@Override
	public void onShow()
	{
		// The prefix is rebuilt on each show, and the pending text is used once and then cleared.
		prefixLabel.setText(ShortlinkService.buildShortlinkUrl("", toLinkType(mode)));
		textField.setText(pendingText);
		pendingText = null;
	}

	public void setPendingText(String text)
	{
		// Strips every occurrence of the shown URL prefix so that a pasted full link becomes just
		// the name, so the prefix followed by 'abc' becomes 'abc'; needs prefixLabel from
		// createContent.
		String prefix = prefixLabel.getText();
		if (text.contains(prefix))
		{
			text = text.replace(prefix, "");
		}
		this.pendingText = text;
	}
}
