/*
 * Dialog for setting a survey logo in three resolutions plus its link URL, hint and alt text for
 * one language of a questionnaire. setLanguage must be called before showing, because onShow uses
 * the language to fill the slots and fields and otherwise calls getDisplayName on null. The three
 * slots share the dialog and read its language through suppliers; updateLogoSlots, triggered by
 * the slots, keeps the medium and large slots tied to the normal one. validateInput checks the
 * URL, writes the text settings and warns when only higher resolutions have an image.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class LogoSettingsDialog extends ZensusDialog
{
	private final Evaluation questionnaire;
	private LogoSlotPanel normalLogoSlot;
	private LogoSlotPanel mediumLogoSlot;
	private LogoSlotPanel largeLogoSlot;
	private ScrollablePanel panel;
	private Language language;
	private JLabel infoLabel;
	private GenericTextField normalLogoLinkField;
	private GenericTextField mediumLogoLinkField;
	private GenericTextField largeLogoLinkField;
	private ListenedCheckBox hideOnSmallDisplayBox;

	LogoSettingsDialog(final String title, final Evaluation questionnaire)
	{
		super(title);
		this.questionnaire = questionnaire;
	}

	@Override
	public boolean validateInput()
	{
		final String link = normalLogoLinkField.getText();
		// The URL is checked only when the field is not empty; an empty link is stored as is.
		if(!Stuff.isEmpty(link, true) && isInvalidUrl(link))
		{
			GuiFactory.showErrorDialog("Ungültige URL", String.format("Unter \"%s\" wurde keine korrekte Webadresse eingegeben. Bitte tragen Sie eine gültige URL ein.", PortalLogoSettings.customHomeUrl.getLabel()));
			return false;
		}

		// Settings are written before the missing-logo confirmation, so they stay stored even if
		// that question is answered no.
		PortalLogoSettings.customHomeUrl.setText(questionnaire, language, link);
		// mediumLogoLinkField holds the home hint and largeLogoLinkField the alt text, not
		// per-resolution links.
		PortalLogoSettings.customHomeHint.setText(questionnaire, language, mediumLogoLinkField.getText());
		PortalLogoSettings.customLogoAlt.setText(questionnaire, language, largeLogoLinkField.getText());

		PortalLogoSettings.qpLogoMobileOff.setValue((TextStore) questionnaire, hideOnSmallDisplayBox.isSelected());

		if(isNormalLogoMissing())
		{
			return GuiFactory.confirm("Es ist kein Bild für die normale Auflösung gewählt.", "Wenn kein Bild für die normale Auflösung vorhanden ist,\n" + "wird in jeder Auflösung ein Standardbild angezeigt.\n\nWollen Sie trotzdem den Dialog verlassen?");
		}
		return true;
	}

	/**
	 * True only when the normal slot is empty but the medium or large slot has an image; with no
	 * image at all it returns false and no warning appears.
	 */
	private boolean isNormalLogoMissing()
	{
		if(normalLogoSlot.hasSelection())
			return false;

		return mediumLogoSlot.hasSelection() || largeLogoSlot.hasSelection();
	}

	void updateLogoSlots()
	{
		normalLogoSlot.setEditable(true);
		final boolean hasNormal = normalLogoSlot.hasSelection();
		// Medium and large logos are editable only while a normal logo exists, and they are
		// cleared when it is gone.
		mediumLogoSlot.setEditable(hasNormal);
		largeLogoSlot.setEditable(hasNormal);

		if(!hasNormal)
		{
			mediumLogoSlot.reset();
			largeLogoSlot.reset();
		}
	}

	@Override
	public JComponent createContent()
	{
		// Content is built once and reused on later calls.
		if(panel == null)
		{
			panel = new ScrollablePanel(new LC().wrapAfter(1).gridGapY("10"));

			panel.add(GuiFactory.createLabel3("Hier können Sie ein eigenes Logo für die Online-Befragung festlegen.<br>Sie können das Logo in drei Größen hinterlegen, so dass das Bild auch auf Geräten mit hohen Auflösungen gut dargestellt werden kann."));

			infoLabel = GuiFactory.createLabel2("");
			// The language label is added only with QUESTIONNAIRE_I18N; onShow still sets its
			// text.
			if(Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N))
				panel.add(infoLabel);

			final ScrollablePanel logoPanel = new ScrollablePanel();

			// Suppliers read the language field when called, so the slots see the value set by
			// setLanguage even though they are created earlier.
			normalLogoSlot = new NormalLogoSlot(this, ResolutionScale.X1, () -> language);
			logoPanel.add(normalLogoSlot.getPanel());
			mediumLogoSlot = new LogoSlotPanel(this, ResolutionScale.X2, () -> language);
			logoPanel.add(mediumLogoSlot.getPanel());
			largeLogoSlot = new LogoSlotPanel(this, ResolutionScale.X3, () -> language);
			logoPanel.add(largeLogoSlot.getPanel());

			panel.add(logoPanel);

			hideOnSmallDisplayBox = GuiFactory.createOptionBox("Logo auf Geräten mit kleinem Display ausblenden");
			panel.add(hideOnSmallDisplayBox, new CC().skip(1));

			// Three columns per row: label, field, action button.
			final ScrollablePanel linkPanel = new ScrollablePanel(new LC().wrapAfter(3));
			linkPanel.add(GuiFactory.createLabel3("<p><b>Logo-Link</b></p>"), new CC().spanX());

			linkPanel.add(GuiFactory.createLabel2(PortalLogoSettings.customHomeUrl.getLabel()));
			normalLogoLinkField = GuiFactory.createSizedField(70, 150);
			linkPanel.add(normalLogoLinkField, new CC().grow().push());
			linkPanel.add(GuiFactory.createActionButton(PortalLogoSettings.customHomeUrl));

			linkPanel.add(GuiFactory.createLabel2(PortalLogoSettings.customHomeHint.getLabel()));
			mediumLogoLinkField = GuiFactory.createSizedField(70, 150);
			linkPanel.add(mediumLogoLinkField, new CC().grow().push());
			linkPanel.add(GuiFactory.createActionButton(PortalLogoSettings.customHomeHint));

			linkPanel.add(GuiFactory.createLabel2(PortalLogoSettings.customLogoAlt.getLabel()));
			largeLogoLinkField = GuiFactory.createSizedField(70, 150);
			linkPanel.add(largeLogoLinkField, new CC().grow().push());
			linkPanel.add(GuiFactory.createActionButton(PortalLogoSettings.customLogoAlt));

			panel.add(linkPanel, new CC().grow().push());
		}
		return panel;
	}

	private boolean isInvalidUrl(final String link)
	{
		// An empty link counts as invalid.
		if(link.length() == 0)
			return true;

		return !Stuff.isValidUrl(link);
	}

	@Override
	public void onShow()
	{
		// The canonical language is shown as the all-languages text; any other language by its
		// display name.
		infoLabel.setText(String.format("<html>Ausgewählte Sprache: <b>%s</b></html>", Language.CANONICAL_LANGUAGE.equals(language) ? Messages.getString("questorpro.languageextension.custom.language.all") : language.getDisplayName()));

		normalLogoSlot.applyLanguage(language);
		mediumLogoSlot.applyLanguage(language);
		largeLogoSlot.applyLanguage(language);

		// Runs after the slots have loaded the language so editability matches their selection.
		updateLogoSlots();

		hideOnSmallDisplayBox.setSelected(PortalLogoSettings.qpLogoMobileOff.getValue((TextStore) questionnaire));
		normalLogoLinkField.setText(PortalLogoSettings.customHomeUrl.readValue((TextStore) questionnaire, language));
		mediumLogoLinkField.setText(PortalLogoSettings.customHomeHint.readValue((TextStore) questionnaire, language));
		largeLogoLinkField.setText(PortalLogoSettings.customLogoAlt.readValue((TextStore) questionnaire, language));
	}

	@Override
	public String getName()
	{
		return null;
	}

	public Evaluation getQuestionnaire()
	{
		return questionnaire;
	}

	@Override
	public String createTitle()
	{
		return null;
	}

	public void setLanguage(final Language language)
	{
		this.language = language;
	}

	@Override
	public boolean isCancelable()
	{
		return false;
	}
}
