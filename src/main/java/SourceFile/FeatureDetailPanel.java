/*
 * Detail editor for the selected system feature. It shows the feature's name and usage text as
 * HTML and offers buttons that switch the feature's yes/no setting on the global settings owner.
 * init must run before load, buildContent or initComponents, because it creates the pane and
 * buttons they use. Features listed in the confirmation maps ask the user first, and a declined
 * dialog leaves the setting untouched. After each change the owning page is refreshed and
 * refocused.
 */
package SourceFile;

import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.layout.CC;

class FeatureDetailPanel extends ParamEditorPanel {
	private JEditorPane descriptionPane;
	private IconButton activateButton;
	private IconButton deactivateButton;
	/**
	 * Feature being edited. It is null before any load and after loading a feature whose buttons
	 * are hidden, and then both button handlers do nothing.
	 */
	private Setting2 selectedItem;
	/**
	 * Setting keys whose activation needs a confirmation dialog; features not listed here switch
	 * on without a dialog.
	 */
	private final Map<String, Supplier<Boolean>> activateConfirmations = Map.of(FeatureOptions.featureKey(Feature.UEBUNGSGRUPPEN), this::confirmActivation, FeatureOptions.featureKey(Feature.PAPERQUEST_TWO_ON_ONE), this::confirmActivation, FeatureOptions.featureKey(Feature.PKI), this::confirmActivation, FeatureOptions.featureKey(Feature.GENERIC_QUESTIONNAIRES), this::confirmActivation, FeatureOptions.featureKey(Feature.PARALLELE_VERANSTALTUNGEN), this::confirmActivation);
	/**
	 * Confirmations for deactivation: the same five features plus API_V2, whose check may migrate
	 * API accounts before the setting is written.
	 */
	private final Map<String, Supplier<Boolean>> deactivateConfirmations = Map.of(FeatureOptions.featureKey(Feature.UEBUNGSGRUPPEN), this::confirmDeactivation, FeatureOptions.featureKey(Feature.PAPERQUEST_TWO_ON_ONE), this::confirmDeactivation, FeatureOptions.featureKey(Feature.PKI), this::confirmDeactivation, FeatureOptions.featureKey(Feature.GENERIC_QUESTIONNAIRES), this::confirmDeactivation, FeatureOptions.featureKey(Feature.PARALLELE_VERANSTALTUNGEN), this::confirmDeactivation, FeatureOptions.featureKey(Feature.API_V2), this::confirmApiMigration);
	final SystemFeaturesPage page;

	FeatureDetailPanel(SystemFeaturesPage page) {
		this.page = page;
	}

	@Override
	protected void buildContent(JPanel paramReferencePicker) {
		JComponent descriptionScroll = GuiFactory.createScrollPane(descriptionPane, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		paramReferencePicker.add(descriptionScroll, new CC().growX().minHeight("250").spanX());

		// hideMode(0) lets a hidden button keep its space in the layout, and split(2) places both
		// buttons in one cell.
		paramReferencePicker.add(activateButton, new CC().alignX("left").hideMode(0).split(2));
		paramReferencePicker.add(deactivateButton, new CC().hideMode(0));
	}

	@Override
	public void initComponents() {
		descriptionPane.setText("");
	}

	@Override
	public void init() {
		super.init();
		descriptionPane = SwingHelpers.createHtmlPane("");
		descriptionPane.setEditable(false);
		descriptionPane.setOpaque(false);

		// Buttons
		activateButton = GuiFactory.createButton("Aktivieren");
		activateButton.addActionListener(e -> {
			if (selectedItem != null) {
				// A declined confirmation returns before the setting is written or the page is
				// refreshed.
				Supplier<Boolean> confirm = activateConfirmations.get(selectedItem.getKey());
				if (confirm != null && !confirm.get())
					return;

				((YesNoSetting2) selectedItem).setBoolean((TextStore) FeatureOptions.getSettingsOwner(), true);
				page.refreshAndFocus();
			}
		});
		deactivateButton = GuiFactory.createButton("Deaktivieren");
		deactivateButton.addActionListener(e -> {
			if (selectedItem != null) {
				Supplier<Boolean> confirm = deactivateConfirmations.get(selectedItem.getKey());
				if (confirm != null && !confirm.get())
					return;

				((YesNoSetting2) selectedItem).setBoolean((TextStore) FeatureOptions.getSettingsOwner(), false);
				page.refreshAndFocus();
			}
		});
		// Both buttons start disabled until load decides which of them applies.
		activateButton.setEnabled(false);
		deactivateButton.setEnabled(false);
	}

	@Override
	public String getTitle() {
		return "Feature";
	}

	@Override
	public void load(Setting2 data, TextStore contextObject, Evaluation currentProject) {
		// Null usage text becomes empty, and newlines become HTML line breaks so they still show
		// inside the HTML wrapper.
		String usageText = Objects.requireNonNullElse(data.getUsageText(), "").replaceAll("\\n", "<br/>");
		descriptionPane.setText(HtmlTags.wrapHtml(HtmlTags.wrapH2(data.getName()) + usageText));
		// Scrolls the description back to its top for each newly loaded feature.
		descriptionPane.setCaretPosition(0);
		YesNoSetting2 setting = (YesNoSetting2) data;
		// Features that PaidFeatureParams reports as available get no buttons, and the selection
		// is cleared so a stray click cannot change them.
		if (PaidFeatureParams.isAvailable(data)) {
			activateButton.setVisible(false);
			deactivateButton.setVisible(false);
			selectedItem = null;
		} else {
			activateButton.setVisible(true);
			deactivateButton.setVisible(true);
			// Only one button is enabled: deactivate when the feature is on, activate when it is
			// off.
			if (setting.getBoolean((TextStore) FeatureOptions.getSettingsOwner())) {
				activateButton.setEnabled(false);
				deactivateButton.setEnabled(true);
			} else {
				activateButton.setEnabled(true);
				deactivateButton.setEnabled(false);
			}
			selectedItem = data;
		}
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public JComponent getFocusComponent() {
		return descriptionPane;
	}

	private boolean confirmActivation() {
		int nResult = JOptionPane.showConfirmDialog(page, HtmlTags.wrapHtml("Beachten Sie bitte, dass die Aktivierung dieses Features systemweit gilt.<br>Sobald die Betreuerinnen und Betreuer angefangen haben, es zu nutzen,<br>ist es nicht mehr ohne Weiteres wieder zu deaktivieren.<br><br>Feature aktivieren?"), "Wirklich aktivieren?", JOptionPane.YES_NO_OPTION);
		// A yes answer returns YES_OPTION, which has the same value as OK_OPTION, so the result is
		// true only for yes.
		return nResult == JOptionPane.OK_OPTION;
	}

	private boolean confirmDeactivation() {
		int nResult = JOptionPane.showConfirmDialog(page, HtmlTags.wrapHtml("Wenn dieses Feature bereits aktiv genutzt wird, empfehlen wir Ihnen, vor der <br>Deaktivierung mit dem Acme-Support Rücksprache zu halten. So können<br>Sie vermeiden, dass es Probleme bei laufenden Erhebungsverfahren gibt.<br><br>Feature deaktivieren?"), "Wirklich deaktivieren?", JOptionPane.YES_NO_OPTION);
		return nResult == JOptionPane.OK_OPTION;
	}

	private boolean confirmApiMigration() {
		// With no API_V2 accounts there is nothing to migrate, so deactivation proceeds without
		// asking.
		if (!PortalAccount.existsOfType(AccessType.API_V2))
			return true;

		if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(page, HtmlTags.wrapHtml("Wenn Sie dieses Feature deaktivieren, werden alle bestehenden API-Konten<br>von Version 2 auf Version 3 umgestellt.<br><br><b>Dieser Vorgang kann nicht rückgängig gemacht werden.</b><br><br>Bestehende Anwendungen, die API-Konten der Version 2 genutzt haben, funktionieren<br>danach nicht mehr und müssen angepasst werden.<br><br>Trotzdem deaktivieren?"), "Wirklich deaktivieren?", JOptionPane.YES_NO_OPTION))
			return false;

		// The migration runs inside the confirmation, so it has already happened when the button
		// handler writes false to the setting.
		PortalAccount.migrateAccountTypes();
		return true;
	}
}
