/*
 * Presents answer ranges in a ConfigurableTreePanel and offers two toolbar actions on them:
 * correcting misspelled texts and editing elements. The button listeners and applicability rules
 * are built with this editor and read its package-visible treePanel, correctAction and editAction
 * fields. The most recently constructed editor is kept in a static field. Other code can then
 * reset or reload it through the static methods without holding a reference. Selection requests
 * are answered from the tree's selected rows.
 */
package SourceFile;

import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

public class AnswerRangeEditor extends ElementController<QuestionCatalogPanel> {

	public AnswerRangeEditor(QuestionCatalogPanel owner, boolean limitEntries) {
		super(owner, limitEntries);
		// Each construction overwrites the static instance, so resetInstance and reloadCurrent act
		// only on the editor built last.
		instance = this;

		treePanel = new ConfigurableTreePanel(owner, this, limitEntries);
		correctAction = new CorrectTextsAction();
		editAction = new EditElementsAction();
	}

	@Override
	public AbstractCatalogView getContentProvider() {
		return treePanel;
	}

	/**
	 * Erzeugt die Buttons der Toolbar.
	 * 
	 */
	@Override
	public FormField[] getChangeListeners() {
		// The buttons are created on the first call and cached, so later calls return the same
		// array and each listener is attached only once.
		if (toolbarButtons == null) {
			final IconButton2 correctMisspelling = new IconButton2("tb_correct_misspelling", Messages.getString("editanswerrange.tt"));
			correctMisspelling.addActionListener(new CorrectMisspellingListener(this));
			correctMisspelling.setApplicabilityRule(new MisspellingApplicabilityRule(this));

			IconButton2 edit = new IconButton2("icon_edit", Messages.getString("qcstructureview.tt.editelements"));
			edit.addActionListener(new ReloadActionListener(this));
			edit.setApplicabilityRule(new ReloadReasonProvider(this));
			
			toolbarButtons = new FormField[] { correctMisspelling, edit };
		}
		return toolbarButtons;
	}

	@Override
	public String getCardName() {
		return AnswerRangeEditor.class.getName();
	}
	@Override
	public String getTitle() {
		return "Antwortbereiche";
	}
	@Override
	public String getIconName() {
		return "answer_range";
	}
	@Override
	public void reset() {
		// The editor is released before the tree is refreshed and scrolled to the top, and the
		// view is re-enabled last.
		releaseEditor();
		treePanel.refresh();
		scrollToTop();
		enable();
	}

	@Override
	public void setCurrentItem(Item<?> parent, Item<?> selection) {
		// Not used
	}
	
	@Override
	protected List<? extends Item<?>> collectSelectedItems(boolean checkSelection){
		// The checkSelection flag is not consulted; the tree's selected rows are returned as they
		// are.
		return treePanel.getSelectedRows();
	}
	
	protected Vector<ItemPath> getItemHolders() {
		// A new empty Vector is returned on every call, so getTreeSelection yields an empty list.
		return new Vector<>();
	}

	@Override
	public void setEditable(Item<?> item, boolean activate) {
	}

	@Override
	public int getItemType() {
		return 128;
	}

	public static void resetInstance() {
		if (instance != null) {
			instance.reset();
		}
	}

	/**
	 * Reloads the last constructed editor, if there is one; on the event thread, as the catalogs'
	 * loader adds its ranges off it.
	 */
	public static void reloadCurrent() {
		if (instance != null) {
			if (java.awt.EventQueue.isDispatchThread()) {
				instance.reload();
			} else {
				java.awt.EventQueue.invokeLater(instance::reload);
			}
		}
	}

	@Override
	public void reload() {
		// The tree is refreshed only after the inherited reload has finished.
		super.reload();
		treePanel.refresh();
	}
	
	@Override
	protected List getTreeSelection() {
		return getItemHolders();
	}


	ConfigurableTreePanel treePanel;
	CorrectTextsAction correctAction;
	EditElementsAction editAction;
	private FormField[] toolbarButtons;

	private static final Logger logger = Logger.getLogger(AnswerRangeEditor.class.getName());
	private static AnswerRangeEditor instance;
}
