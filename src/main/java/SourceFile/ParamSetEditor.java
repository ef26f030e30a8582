/*
 * Shows a list of parameters in a three-column MigLayout panel, split into sections that have a
 * heading or can be collapsed. It also acts as a read-only TextStore that answers text lookups
 * from the editors' current values. setParams, called by the constructor, splits the list into
 * ParamGroups and decides whether a language box is needed. rebuild then fills the panel: the
 * language selector, the host's components, each group's values and rows, and finally
 * notifyStateChanged. The StateChangeListener receives this object as its text store, so its
 * checks see unsaved edits; saveTo writes those edits into another store.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.Nullable;

/**
 * Read-only content from parameter objects.
 */
public class ParamSetEditor implements TextStore {

	/**
	 * Names of the groups that are shown collapsed. If <code>null</code>, groups cannot be collapsed.
	 */
	private Collection<String> allowedLanguages;
	/**
	 * Kept in the order of the parameter list and rebuilt by setParams.
	 */
	private final List<ParamGroup> groups = new ArrayList<>();
	/**
	 * Null when there is nothing to select a language for; ParamGroup reads it when it creates
	 * editors.
	 */
	LanguageComboBox languageBox;
	private ScrollablePanel panel;
	private final PanelLayoutHost layoutHost;
	private final StateChangeListener stateListener;

	/**
	 * @param allowedLanguages names of the groups that are shown collapsed. If <code>null</code>, groups cannot be
	 *        collapsed.
	 */
	public ParamSetEditor(final List<Setting2> params, final PanelLayoutHost layoutHost,
						  final StateChangeListener stateListener, final Collection<String> allowedLanguages) {
		this.layoutHost = layoutHost;
		this.stateListener = stateListener;
		this.allowedLanguages = allowedLanguages;
		setParams(params);
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// Figure out the contents of the panel
	// ///////////////////////////////////////////////////////////////////////////////

	/**
	 * @return this panel is used as the parent panel for all other components.
	 */
	public JComponent createPanel() {
		if (this.panel == null) {
			// Wraps after three columns: a right-aligned label, the value and an accessory.
			// hideMode(3) frees the space of invisible components, which the collapse toggle in
			// addGroupRows depends on.
			this.panel = new ScrollablePanel(new MigLayout(new LC().wrapAfter(3).hideMode(3).insets("0", "5", "5", "5"),
					new AC().align("right").gap("rel").align("left").gap("rel").align("left")));
			this.panel.setTracksWidth(true);
		}
		return this.panel;
	}

	public void saveTo(final TextStore ts) {
		for (final ParamGroup pg : this.groups) {
			pg.updateVisibility(ts);
		}
	}

	/**
	 * Retrieves parameter values from the text store and builds the panel.
	 */
	public void rebuild(final TextStore ts) {
		createPanel();
		// Emptied first so a repeated rebuild does not add the rows twice; this also keeps the
		// indices captured in addGroupRows valid.
		this.panel.removeAll();

		// The selector appears only when there is more than one language to choose.
		if (this.languageBox != null && this.languageBox.getItemCount() > 1) {
			final String helpText = getLanguageNote();
			SwingHelpers.addAlignedHeading(this.panel, "Sprachwahl", true);
			if (helpText != null) {
				// skip(1) leaves the label column empty. With a help button the row wraps after
				// the button, otherwise after the box.
				this.panel.add(this.languageBox, new CC().skip(1).growX());
				this.panel.add(GuiFactory.createButton("Sprachwahl", helpText), new CC().wrap());
			}
			else {
				this.panel.add(this.languageBox, new CC().skip(1).growX().wrap());
			}
		}

		if (this.layoutHost != null) {
			this.layoutHost.layoutPanel(this.panel);
		}
		for (final ParamGroup g : this.groups) {
			// Values are loaded before the rows are added to the panel.
			g.updateValues(ts, ts.getEvaluation());
			addGroupRows(g);
		}

		// Runs once after the build so the initial edit modes and tooltips match the loaded
		// values.
		notifyStateChanged();
	}

	/**
	 * Applies the states returned by {@link StateChangeListener#changeInState(TextStore)} to the parameter editors.
	 */
	final void notifyStateChanged() {
		if (this.stateListener != null) {
			// Passes this object, so the listener's getText calls read the editors' current
			// values.
			final HashMap<Setting2, ValidationResult> enabledParams = this.stateListener.changeInState(this);
			if (enabledParams != null) {
				// Each state is offered to every group; only the group holding that parameter
				// applies it.
				for (final Setting2 p : enabledParams.keySet()) {
					for (final ParamGroup g : this.groups) {
						g.applyState(p, enabledParams.get(p));
					}
				}
			}
		}
	}

	public void updateLanguages(final Evaluation ev) {
		if (this.languageBox != null) {
			this.languageBox.setLanguages(ev.getLanguages(), null);
		}
	}

	/**
	 * Sets the list of parameters to display and organizes them into groups.
	 */
	public void setParams(final List<Setting2> params) {
		// A language box is made only if the feature is allowed and at least one parameter is
		// internationalized.
		if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N) &&
				params.stream().anyMatch(Setting2::isInternationalized)) {
			this.languageBox = new LanguageComboBox();
		}
		else {
			this.languageBox = null;
		}

		this.groups.clear();
		ParamGroup activeGroup = null;
		for (final Setting2 p : params) {
			// Grouping example: with prefixes A, A, "", B the first three parameters form group A,
			// because an empty prefix stays in the current group, and B starts a new group. A
			// prefix that returns later (A, B, A) starts a third group with a repeated name.
			if (activeGroup == null) {
				activeGroup = new ParamGroup(this, p.getNamePrefix());
			}
			final String groupName = p.getNamePrefix();
			if (!"".equals(groupName) && !Messages.equalsCollated(groupName, activeGroup.groupName)) {
				this.groups.add(activeGroup);
				activeGroup = new ParamGroup(this, groupName);
			}
			activeGroup.addParam(p);
		}
		// Null only for an empty list, which leaves groups empty.
		if (activeGroup != null) {
			this.groups.add(activeGroup);
		}
	}

	@Nullable
	protected String getLanguageNote() {
		// A null note means rebuild adds no help button next to the selector.
		if (!Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
			return null;
		}
		final List<Setting2> multilanguageParameters = new LinkedList<>();
		for (final ParamGroup g : this.groups) {
			g.collectFileParams(multilanguageParameters);
		}
		if (multilanguageParameters.isEmpty()) {
			return null;
		}
		return buildLanguageNote(multilanguageParameters);
	}

	private String buildLanguageNote(final List<Setting2> multilanguageParameters) {
		final StringBuilder text = new StringBuilder();
		text.append("Bestimmte Optionen können für jede Sprache separat eingestellt werden:");
		text.append("<br/>");
		text.append("<ul>");
		for (final Setting2 param : multilanguageParameters) {
			text.append("<li>");

			// Short names are inserted into the HTML as they are.
			text.append(param.getShortName());

			text.append("</li>");
		}
		text.append("</ul>");
		return HtmlTags.wrapHtml(text.toString());
	}

	private void addGroupRows(final ParamGroup g) {
		JButton editButton = null;
		int buttonIndex = -1;
		// With a collection given, each group gets a toggle button and a centered bold name
		// instead of a plain heading.
		if (this.allowedLanguages != null) {

			// Hide/show button
			editButton = GuiFactory.createButton("\u2195");
			this.panel.add(editButton, new CC().spanX().gapTop("unrel").split(2).alignX("left"));
			final JLabel label = SwingHelpers.createLabel(g.groupName, SwingHelpers.BOLD_FONT);
			this.panel.add(label, new CC().gapLeft("push").gapRight("push"));

			synchronized (this.panel.getTreeLock()) {
				// The count after the button and label is the index of the group's first row
				// component, so toggling leaves the button and label visible.
				buttonIndex = this.panel.getComponentCount();
			}
		}
		else if (!Stuff.isEmpty(g.groupName)) {
			SwingHelpers.addAlignedHeading(this.panel, g.groupName, true);
		}

		g.addRows(this.panel); // triggers major changes to the panel

		if (this.allowedLanguages != null) {
			final int endIndex;
			synchronized (this.panel.getTreeLock()) {
				endIndex = this.panel.getComponentCount();
			}

			final JPanel thisPanel = this.panel;

			final int index = buttonIndex;
			final ActionListener l = e -> {
				synchronized (thisPanel.getTreeLock()) {
					// The first row component's visibility decides the direction, and every
					// component in the range gets the opposite. The indices were fixed when the
					// group was built.
					final boolean currentState = thisPanel.getComponent(index).isVisible();
					for (int i = index; i < endIndex; i++) {
						thisPanel.getComponent(i).setVisible(!currentState);
					}
				}
			};
			editButton.addActionListener(l);
			// Groups named in the collection start collapsed: the listener is invoked once, and it
			// does not use the event.
			if (this.allowedLanguages.contains(g.groupName)) {
				l.actionPerformed(null);
			}
		}
	}

	private void assertNoLists(final int entryIndex) {
		// Only entry index 0 is supported.
		if (entryIndex != 0) {
			throw new UnsupportedOperationException("no lists yet");
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	// Responses to parameter editors' actions
	////////////////////////////////////////////////////////////////////////////////

	@Override
	public String getText(final Setting2 param, final Language language, final int entryIndex) {
		assertNoLists(entryIndex);
		for (final ParamGroup pg : this.groups) {
			// The first group holding the parameter answers; the result is null if its editor has
			// no value for that language.
			if (pg.containsParam(param)) {
				final Map<Language, String> vals = pg.getTranslations(param);
				return vals.get(language);
			}
		}
		// param not contained in this text store
		return param.getTextOrDefault(Application.getDatabase(), language);
	}

	@Override
	public Map<Language, String> getTexts(final Setting2 param, final int entryIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setText(final Setting2 param, final Language language, final int entryIndex, final String text) {
		throw new UnsupportedOperationException("read-only");
	}

	@Override
	public void setTexts(final Setting2 param, final int entryIndex, final Map<Language, String> vals) {
		throw new UnsupportedOperationException("read-only");
	}

	@Override
	public File getFile(final Setting2 param, final Language language, final int entryIndex) {
		// Files are read straight from the database, not from the editors.
		return Application.getDatabase().getFile(param,
				language, entryIndex);
	}

	@Override
	public boolean setFile(final Setting2 param, final Language language, final int entryIndex, final File file,
			final String description, final String format) {
		throw new UnsupportedOperationException("no binaries");
	}

	@Override
	public Evaluation getEvaluation() {
		return Application.getDatabase();
	}

	@Override
	public boolean isApplicable(final ImageParameter param) {
		throw new UnsupportedOperationException("no binaries");
	}

	@Override
	public String getMimeType(final Setting2 param, final Language language, final int entryIndex) {
		throw new UnsupportedOperationException("no binaries");
	}

	/** Returns the display language. */
	public Language getLanguage() {
		// Without a language box the default language is used.
		if (this.languageBox == null) {
			return Language.getDefaultLanguage();
		}
		else {
			return this.languageBox.getSelectedLanguage();
		}
	}

	/** Sets the display language. */
	public void setLanguage(final Language language) {
		// A null language is ignored, and without a language box the language cannot be changed.
		if (language == null) {
			return;
		}

		if (this.languageBox != null) {
			this.languageBox.setSelectedItem(language);
		}
	}
}
