/*
 * Base settings dialog that builds its tabs from field lists and optional tab objects, then saves
 * all of them when the user confirms. buildTabs creates and caches the tabs and fills the global,
 * proxy and misc field lists that the form-based tabs and the save methods read, so it must run
 * before validateInput or onShow. On show, fields are reset and each tab refreshed; on confirm,
 * the field lists are written to Settings, each tab without a status text is given setData, and
 * subclasses get hooks for extra tabs, validation and after-save work.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.awt.Color;
import java.awt.FlowLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import one.util.streamex.StreamEx;

/**
 * Dialog allowing the user to change program settings.
 * 
 * @see Settings
 */
public abstract class PreferencesDialog extends ZensusDialog {

	static final Logger LOGGER = Logger.getLogger(PreferencesDialog.class.getName());

	/**
	 * Filled by createGlobalItems only when the database configuration is enabled; otherwise stays
	 * null and saveGlobalItems skips it.
	 */
	List<ConfigurableField> globalItems;

	List<PreferenceField> miscItems;

	List<PreferenceField> proxyItems;
	
	private MiscSettingsTab miscTab;

	private PrintSettingsTab printTab;

	private final boolean mailEnabled;
	
	/**
	 * The four database fields live here rather than in DatabaseSettingsTab so hasChanges can read
	 * them directly.
	 */
	JTextField dbHostField = ComponentFactory.createTextField(20);
	
	JTextField dbNameField = ComponentFactory.createTextField(20);
	
	JTextField dbUserField = ComponentFactory.createTextField(20);
	
	JPasswordField dbPasswordField = ComponentFactory.createPasswordField(10);
	
	/**
	 * Values loaded by DatabaseSettingsTab.getComponent, used as the baseline in hasChanges.
	 */
	String savedUser;
	
	String savedPassword;
	
	String savedUrl;
	
	/**
	 * Cached by buildTabs; null until the first buildTabs call.
	 */
	private List<ObservableTab<?>> tabs;

	/**
	 * Constructor.
	 */
	protected PreferencesDialog(final boolean p_mailEnabled) {
		super();
		mailEnabled = p_mailEnabled;
	}

	/**
	 * Resets the misc and proxy fields and refreshes the print tab.
	 */
	public void applyAll() {
		// Calls reset on every misc and proxy field; both lists must already be built or the loop
		// receives null.
		applyItems(miscItems);
		applyItems(proxyItems);
		if (printTab != null) {
			printTab.refresh();
		}
	}

	/**
	 * Creates the global setting fields.
	 * 
	 * @return setting fields or <code>null</code>
	 */
	abstract List<ConfigurableField> createGlobalItems();

	/**
	 * Create setting entries for default values.
	 * 
	 * @return setting fields
	 */
	List<PreferenceField> createMiscItems() {
		final List<PreferenceField> res = new ArrayList<PreferenceField>();

		if (Initializer.isQuestorPro()) {
			res.add(new SelectField("caliPrntCS", Messages.getString("preferencesdialog.calibration.print.intropage"),
				FieldType2.CHECKBOX));
		}

		// The "do.warn" checkboxes below default to true, so their warnings stay on until the user
		// unticks them.
		res.add(new SelectField("user.ask_on_exit", Messages.getString("preferencesdialog.cb.confirm.quit"), String.valueOf(true),
			FieldType2.CHECKBOX, null));

		// warning settings for translation
		if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
			res.add(new SelectField("acp.translations.do.warn", Messages.getString("preferencesdialog.cb.translations.no.warning"),
				String.valueOf(true), FieldType2.CHECKBOX, null));
		}

		// some extra warnings for Q Pro only
		if (Initializer.isQuestorPro()) {
			res.add(new SelectField("acp.blockvalidation.do.warn", Messages.getString("preferencesdialog.cb.blockvalidation.no.warning"),
				String.valueOf(true), FieldType2.CHECKBOX, null));
			res.add(new SelectField("acp.filterformula.do.warn", Messages.getString("preferencesdialog.cb.filterformula.no.warning"),
				String.valueOf(true), FieldType2.CHECKBOX, null));
		}

		if (Initializer.isFeatureAllowed(Feature.FORMULA_QUESTION)) {
			res.add(new SelectField("acp.formulaquestion.do.warn", Messages.getString("preferencesdialog.cb.formulaquestion.no.warning"),
				String.valueOf(true), FieldType2.CHECKBOX, null));
		}

		// media type filter warnings
		if (QuestionnaireChannel.isAvailable()) {
			res.add(new SelectField("acp.mediatype.bad.filter.do.warn",
				Messages.getString("preferencesdialog.cb.mediatype.bad.filter.no.warning"), String.valueOf(true), FieldType2.CHECKBOX,
				null));
			res.add(new SelectField("acp.mediatype.fully.disabled.do.warn", Messages.getString("preferencesdialog.cb.mediatype.fully.disabled.no.warning"), String.valueOf(true), FieldType2.CHECKBOX,
					null));
		}

		// number of pdfs to automatically open
		res.add(new SelectField("user.autoopen.limit", Messages.getString("preferencesdialog.number.of.auto.opened.pdfs"),
			new String[] { "0", "100", "1" }, "2", FieldType2.NUMBER, Messages.getString("preferencesdialog.he.number.of.auto.opened.pdfs")));

		// metal look and feel
		res.add(new SelectField("look_and_feel", Messages.getString("preferencesdialog.cb.use.metall.design"),
								  FieldType2.CHECKBOX, "<html>" + Messages.getString("preferencesdialog.he.use.metall.design"),
								  this::showRestartNotice));

		if (Initializer.isUnizensusMode() || Initializer.isQuestorPro()) {
			res.add(new SelectField("scaninput.per.eval", Messages.getString("preferencesdialog.remember.dirs.per.eval"),
				String.valueOf(false), FieldType2.CHECKBOX, null));
		}
		// The hook clears the stored colour whenever the typed text cannot be parsed as a colour,
		// so an invalid entry is not kept.
		res.add(new SelectField("gui.background", Messages.getString("preferencesdialog.cb.background.color"), FieldType2.TEXT, null,
			() -> {
				// Background color für direkte Eingabe – aber nur gültige Eingaben speichern
				if (SwingHelpers.parseColor(Settings.get("gui.background"), (Color) null) == null) {
					Settings.put("gui.background", null);
				}
			}));
		res.add(new SelectField("user.toolbaricon.size", Messages.getString("preferencesdialog.iconsize.name"),
			new String[] { "20", "100", "1" }, "20", FieldType2.NUMBER, Messages.getString("preferencesdialog.iconsize.info"), this::showRestartNotice));
		res.add(new SelectField("dynamicgrade", Messages.getString("preferencesdialog.cb.dynamic.grades.option"), FieldType2.CHECKBOX,
														   Messages.getString("preferencesdialog.cb.dynamic.grades.helptext"), new RestartNoticeAction(this)));
		if (Initializer.isKlaus()) {
			res.add(new SelectField("filechooser.start.in.klausfile.dir", Messages.getString("preferencesdialog.cb.fileselection.in.klausdir"), String.valueOf(KlausApplication.shouldStartInExamDir()), FieldType2.CHECKBOX,
					Messages.getString("preferencesdialog.cb.fileselection.in.klausdir.help")));
		}
		
		// Fallback launcher paths are offered only on Linux; saveMiscItems writes them separately.
		if (PlatformUtils.isLinux()) {
			res.addAll(createOpenExternalItems());
		}
		return res;
	}
	
	private List<PreferenceField> createOpenExternalItems() {
		List<PreferenceField> l = new ArrayList<PreferenceField>();
		SelectField urlField = new SelectField("user.openexternal.fallback.url", Messages.getString("preferencesdialog.cb.open.external.app.fallback.url"),
								   FieldType2.TEXT, Messages.getString("preferencesdialog.he.open.external.app.fallback.url", "xdg-open"));
		SelectField fileField = new SelectField("user.openexternal.fallback.file", Messages.getString("preferencesdialog.cb.open.external.app.fallback.file"),
								   FieldType2.TEXT, Messages.getString("preferencesdialog.he.open.external.app.fallback.file", "xdg-open"));
		l.add(urlField);
		l.add(fileField);
		return l;
	}

	private void showRestartNotice() {
		ComponentFactory.showTitledDialog(Messages.getString("preferencesexitdialog.it.need.restart"),
							  Messages.getString("preferencesexitdialog.it.need.restart.text"));
	}

	/**
	 * Creates the proxy setting fields.
	 * 
	 * @return setting fields
	 */
	List<PreferenceField> createProxyItems() {
		
		final List<PreferenceField> res = new ArrayList<PreferenceField>();

		// HTTP proxy fields are hidden in Klaus mode unless "klops.allow.http" is set; the four
		// HTTPS fields are always added, so this list is never empty and the network tab always
		// appears.
		if(!Initializer.isKlaus() || Settings.getBoolean("klops.allow.http")) {
			res.add(new SelectField("http.proxy", Messages.getString("pref.proxysettings.http.host"), null, FieldType2.TEXT,
				null));
			res.add(new SelectField("http.proxy.port", Messages.getString("pref.proxysettings.http.port"), null,
				FieldType2.NUMBER_NO_SPINNER, null));
			res.add(new SelectField("http.proxy.user", Messages.getString("pref.proxysettings.http.user"), null, FieldType2.TEXT,
				null));
			res.add(new SelectField("http.proxy.pass", Messages.getString("pref.proxysettings.http.password"), null,
				FieldType2.PASSWORD, null));
		}
		// https proxy settings
		res.add(new SelectField("https.proxy", Messages.getString("pref.proxysettings.https.host"), null, FieldType2.TEXT,
			null));
		res.add(new SelectField("https.proxy.port", Messages.getString("pref.proxysettings.https.port"), null, 
			FieldType2.NUMBER_NO_SPINNER, null));
		res.add(new SelectField("https.proxy.user", Messages.getString("pref.proxysettings.https.user"), null, FieldType2.TEXT,
			null));
		res.add(new SelectField("https.proxy.pass", Messages.getString("pref.proxysettings.https.password"), null, 
			FieldType2.PASSWORD, null));
		
		return res;
	}

	@Override
	public JComponent createContent() {
		List<ObservableTab<?>> tabList = buildTabs();
		// No tabs produces a plain message panel; exactly one tab is returned bare without a
		// tabbed pane.
		if (tabList.isEmpty()) {
			JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
			p.add(ComponentFactory.createLabel2(Messages.getString("preferencesdialog.it.no.setting.allowed")));
			return p;
		}
		if (tabList.size() == 1) {
			return tabList.get(0).getComponent();
		}
		JTabbedPane tabbedPane = new JTabbedPane();
		// buildTabs returns the cached list here, so these are the same tab objects as tabList.
		for (ObservableTab<?> o : buildTabs()) {
			tabbedPane.addTab(o.getTabName(), null, o.getComponent(), o.getTooltip());
		}
		return tabbedPane;
	}

	/**
	 * Erstellt Liste der Tabs.
	 * 
	 * @return Liste von Tabs
	 */
	private List<ObservableTab<?>> buildTabs() {

		// Caching keeps the tab objects and the field lists they share stable across
		// createContent, validateInput and onShow.
		if(tabs != null) {
			return tabs;
		}
		// Tab order: subclass extra tabs, e-mail, global, network, print, font size,
		// miscellaneous, database.
		tabs = new ArrayList<>();
		
		List<ObservableTab<?>> l = createExtraTabs();
		if (l != null) {
			tabs.addAll(l);
		}

		if (mailEnabled) {
			tabs.add(new EmailSettingsTab());
		}
	
		// Global items are created only when the database configuration is enabled, and their tab
		// is added only if the list is non-empty.
		if (Initializer.getDbmsConfig().isEnabled()) {
			globalItems = createGlobalItems();
			if (globalItems != null && !globalItems.isEmpty()) {
				tabs.add(new GlobalSettingsTab(this));
			}
		}

		proxyItems = createProxyItems();
		if (proxyItems != null && !proxyItems.isEmpty()) {
			tabs.add(new NetworkSettingsTab(this));
		}
		printTab = createPrintTab();
		if (printTab != null) {
			tabs.add(printTab);
		}
		if (hasExtraTab()) {
			tabs.add(new FontSizePreference());
		}
		miscItems = createMiscItems();
		if (miscItems != null && !miscItems.isEmpty()) {
			miscTab = new MiscSettingsTab(this);
			tabs.add(miscTab);
		}
		// The database tab is added only while dialog suppression is active.
		if (SwingHelpers.getSuppressDialogs()) {
			tabs.add(new DatabaseSettingsTab(this));
		}
		return tabs;
	}

	/**
	 * Creates special Print setting page
	 * 
	 * @return page or {@code null}
	 */
	protected PrintSettingsTab createPrintTab() {
		
		// The tab chooses the print fonts, so it is offered where the platform supports fonts.
		if (UnitConverter.getPlatform().supportsFonts()) {
			return new PrintSettingsTab();
		}
		return null;
	}

	/**
	 * Should the extra tab be created?
	 * 
	 * @return yes
	 */
	protected boolean hasExtraTab() {
		return true;
	}

	/**
	 * Create extra tabs for this dialog
	 * 
	 * @return tabs
	 */
	protected List<ObservableTab<?>> createExtraTabs() {
		return null;
	}
	
	/**
	 * Calls reset on each field; a null collection would fail in the loop.
	 */
	private static void applyItems(final Collection<? extends ConfigurableField> p_items) {
		
		for(ConfigurableField item : p_items) {
			item.reset();
		}
	}
	
	/**
	 * Validate input fields and apply changes.
	 * 
	 * @return is validation passed?
	 */
	@Override
	public boolean validateInput() {
		
		// Under dialog suppression the database fields are compared against the saved values, but
		// the result is not used here.
		if (SwingHelpers.getSuppressDialogs()) {
			hasChanges();
		}
		// Field lists are written to Settings before the tabs are checked, so they are stored even
		// if a tab then reports an error.
		saveGlobalItems();
		saveMiscItems();
		saveProxyItems();
		String errMsg = null;
		
		// Each tab without a status text gets setData(null) while the loop continues; if several
		// tabs report status texts, only the last one is shown. Tabs with no error are still
		// applied when another tab fails.
		for(ObservableTab<?> te : tabs) { 
			if(te.getStatusText() == null) {
				te.setData(null);
			} else {
				errMsg = te.getStatusText();
			}
		}
		if(errMsg != null) {
			ComponentFactory.showErrorDialog(errMsg);
			return false;
		}
		// A message from validateSettings is shown to the user but does not stop the save; the
		// method still returns true.
		errMsg = validateSettings();
		if(errMsg != null) {
			JOptionPane.showMessageDialog(this, errMsg);
		}
		afterSave();
		MessageBus.info(Messages.getString("preferencesdialogexit.it.successfully.written"));
		return true;
	}
	
	protected MiscSettingsTab getMiscTab() {
		return miscTab;
	}
	
	void afterSave() {
	}

	String validateSettings() {
		return null;
	}
	
	private boolean hasChanges() {
		
		String u = "jdbc:postgresql://" + dbHostField.getText() + '/' + dbNameField.getText();
		return !Messages.equalsCollated(dbUserField.getText(), savedUser)
			   || !Messages.equalsCollated(getDbPassword(), savedPassword) || !Messages.equalsCollated(u, savedUrl);
	
	}

	private void saveGlobalItems() {
		
		if(globalItems == null) {
			return;
		}
		// Calls setSelected(false) on every global field before a single Settings.save.
		for (ConfigurableField field : globalItems) {
			field.setSelected(false);
		}
		Settings.save();
	}

	private void saveProxyItems() {
		
		if (proxyItems == null) {
			return;
		}
		for (ConfigurableField field : proxyItems) {
			field.setSelected(false);
		}
		// Proxy settings are re-applied after saving so new proxy values take effect without
		// waiting for a restart.
		Settings.save();
		AppInit.resetProxies();
	}

	private void saveMiscItems() {
		
		if (miscItems == null) {
			return;
		}
		// Runs first because it writes the two fallback-path settings itself; the loop below skips
		// those keys.
		warnFallbackPaths();
		for (PreferenceField it : miscItems) {
			if(it.getText().equals("user.openexternal.fallback.file") || it.getText().equals("user.openexternal.fallback.url")) {
				// already written by warnFallbackPaths()
			} else {
				it.setSelected(false);
			}
		}
		Settings.save();
	}
	
	private void warnFallbackPaths() {
		StringBuilder sb = new StringBuilder();
		// Selects the two fallback path fields by their setting key.
		for(PreferenceField mi : StreamEx.of(miscItems).filter(x -> x.getText().equals("user.openexternal.fallback.url")
														  || x.getText().equals("user.openexternal.fallback.file")).toList()) {
			String t = mi.getDisplayText().trim();
			// Empty text and "xdg-open" are accepted as they are; any other path warns unless it
			// exists and is executable.
			if(t.length() > 0 && !"xdg-open".equals(t) && (!Stuff.fileExists(t) || !new File(t).canExecute())) {
				String shown = t;
				// Long paths are shortened for the message: a 45-character path shows its first 30
				// characters followed by "...".
				if(t.length() > 30) {
					shown = t.substring(0,30) + "...";
				}
				sb.append(Messages.getString("preferencesdialog.er.open.external.app.fallback",
								mi.getLabelComponent().getText(), shown)).append("\n\n");
			}
			// The trimmed value is written even when a warning was collected, so the warning
			// informs but does not block.
			mi.writeValue(mi.getText(), t, true);
		}
		// All warnings are collected and shown in one dialog rather than one dialog per field.
		if(sb.length() > 0) {
			JOptionPane.showMessageDialog(this, sb, Messages.getString("generic.warning"), JOptionPane.WARNING_MESSAGE);
		}
	}

	private String getDbPassword() {
		return new String(dbPasswordField.getPassword());
	}

	@Override
	public String createTitle() {
		return Messages.getString("preferencesdialog.ti.preferences");
	}
	
	@Override
	public void onShow() {
		applyAll();
		// If default fonts are still loading, the print tab is refreshed again once they load,
		// because its font lists can only be filled after loading.
		if(printTab != null && !DefaultFonts.isLoaded()) {
			DefaultFonts.whenLoaded(() -> {
				printTab.refresh();
			});
		}
		for(final ObservableTab<?> t : tabs) {
			t.refresh();
		}
	}

	/**
	 * Lays out fields in two columns, labels right-aligned and contents left-aligned; an optional
	 * description spans both columns at a fixed 500px width above them.
	 */
	protected static MigPanel buildForm(final List<? extends ConfigurableField> p_items, final String p_description) {
		MigPanel p = new MigPanel(new LC().wrapAfter(2),
									   new AC().align("right").gap().align("left"));
		if(p_description != null) {
			p.add(new JLabel(HtmlUtils.wrapHtml(p_description)),
					   new CC().alignX("left").width("500px!").spanX().gapBottom("unrel"));
		}
		for(final ConfigurableField item : p_items) {
			p.add(item.getLabelComponent());
			CC cc = new CC();
			p.add(item.getContentComponent(), cc);
			// An accessory component shares the content cell via split(2) instead of starting a
			// new row, which would break the two-column pairing.
			JComponent acc = item.getAccessoryComponent();
			if(acc != null) {
				cc.split(2);
				p.add(acc);
			}
		}
		return p;
	}
}
