/*
 * Lets a catalog-wide settings editor reuse the block editor frame. addFields appends the subclass
 * rows after the inherited ones, and the edited item is always the catalog itself. resetFields
 * reloads through loadSettings, so a subclass override of loadSettings that calls super first and
 * then fills its fields also handles resets.
 */
package SourceFile;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Base of the editors for the catalog-wide defaults of a {@link Survey}: a subclass adds its rows
 * in {@link #addSettingRows(JPanel)}, fills them from the catalog in {@link #loadSettings(Survey)}
 * and writes them back in {@link #storeSettings(Survey)}.
 */
public abstract class SettingsPanelBase extends AbstractBlockEditor<Item<?>> {

	protected SettingsPanelBase(boolean ownListener, boolean creating, boolean fullWidth, boolean wide) {
		super(ownListener, creating, fullWidth, wide);
	}

	/**
	 * Adds the rows of the settings below the id and type rows.
	 */
	protected abstract void addSettingRows(JPanel center);

	@Override
	protected void addFields(MigPanel panel) {
		// The inherited rows are added first, so the setting rows appear below them.
		super.addFields(panel);
		addSettingRows(panel);
	}

	/**
	 * Makes the catalog the edited item; a subclass fills its fields after this.
	 */
	public void loadSettings(Survey survey) {
		super.setItem(survey);
	}

	/**
	 * The base holds no setting of its own; a subclass writes its fields into the catalog after
	 * this.
	 */
	public void storeSettings(Survey survey) {
	}

	@Override
	protected ImageIcon getIcon() {
		// The panel is shown with the question catalog's icon and label.
		return QuestionType2.QUESTION_CATALOG.getIcon();
	}

	@Override
	public String getTypeName() {
		return QuestionType2.QUESTION_CATALOG.getLabel();
	}

	/**
	 * A settings panel creates no catalog; its item is the catalog it edits.
	 */
	@Override
	public Item<?> getDefaultItem() {
		return item;
	}

	/**
	 * Fills the fields again from the edited catalog.
	 */
	@Override
	public void resetFields() {
		// Without a loaded catalog there is nothing to reset to, so nothing happens.
		if (item != null) {
			loadSettings((Survey) item);
		}
	}

	/**
	 * The settings are chosen in lists and boxes, which hand on each change at once, so no input
	 * is pending here.
	 */
	@Override
	public void refresh() {
	}

	@Override
	public String getFormatHint() {
		return null;
	}

	@Override
	public JComponent getComponent() {
		return getPanel();
	}
}
