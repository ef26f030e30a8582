/*
 * Shows the trash contents of the owner's selected catalogues, with a toolbar to delete items or
 * read how to restore them. A single ElementRemover, created with true, is shared by the delete
 * listener, its enabler and the data source list. setEditable here always detaches, recursing into
 * containers, and activate hands the current view over from any other override view.
 */
package SourceFile;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JPanel;

/**
 * Ansicht, um gelöschte Elemente wiederherzustellen
 * 
 */
public class TrashView extends ElementController<CatalogPerspective>
{
	private static final Logger logger = Logger.getLogger(TrashView.class.getName());

	/**
	 * Package-private so that DeleteListener and TrashEnabler can reach it.
	 */
	ElementRemover deleter;

	private FormField[] toolbarItems;

	private ArrayList<ValueAccessor<Collection<? extends Item<?>>>> selectionHandlers;

	/**
	 * Erzeuge eine neue Instanz von {@link TrashView}.
	 * 
	 * @param owner
	 *            {@link CatalogPerspective}
	 */
	public TrashView(CatalogPerspective owner)
	{
		super(owner, false);
		treePanel = new ExpandableTreeView(this, owner);
		toolbarItems = null;

		deleter = new ElementRemover(this, true);

		buildUI();
	}

	@Override
	public List<? extends Item<?>> getSelectedItems()
	{
		// When the current catalogue itself is part of the selection, all of its items are
		// returned as a new list. Otherwise the selection is collected again with false.
		List<? extends Item<?>> selected = collectSelectedItems(true);

		Survey catalog = CatalogPerspective.getCurrentCatalog();
		if (selected.contains(catalog))
		{
			return new ArrayList<>(catalog.getItems());
		}
		return collectSelectedItems(false);
	}

	@Override
	public String getCardName()
	{
		return TrashView.class.getName();
	}

	@Override
	public String getTitle()
	{
		return "Papierkorb";
	}

	@Override
	public String getIconName()
	{
		return "trash";
	}

	@Override
	protected ActionListener createButtonListener(JPanel panel)
	{
		return new TrashViewListener(this);
	}

	@Override
	public void onShow()
	{
		if (toggleButton != null)
		{
			// The tooltip's item count is refreshed from the owner each time the view is shown,
			// and only once the toggle button exists.
			int trashItemCount = owner.countTrash();
			toggleButton.setToolTipText("Papierkorb (" + trashItemCount + " Elemente)");
		}
	}

	@Override
	public FormField[] getChangeListeners()
	{
		if (toolbarItems == null)
		{
			IconButton2 clearButton = new IconButton2("tb_clear",
					Messages.getString("qcstructureview.tt.deleteelements"));
			clearButton.addActionListener(new DeleteListener(this));
			clearButton.setValidator(new TrashEnabler(this));

			IconButton2 restoreButton = new IconButton2("tb_restore", "Elemente wiederherstellen");
			restoreButton.addActionListener(new RestoreHelpListener(this));

			Vector<Object> items = new Vector<Object>(20);
			items.add(clearButton);
			items.add(restoreButton);

			toolbarItems = new FormField[items.size()];
			toolbarItems = items.toArray(toolbarItems);
		}
		return toolbarItems;
	}

	@Override
	public void setEditable(Item<?> item, boolean editable)
	{
		if (!item.isAttached())
		{
			return;
		}

		if (item.isContainer())
		{
			// The loop ends when at most one child (the block's end) remains besides the kept
			// ones; it looks at the first child not yet kept, which the recursive detach removes.
			int kept = 0;
			for (int i = item.getChildCount(); i > 1 + kept; i = item.getChildCount())
			{
				// Example: with children A, B and an end, i is 3 and A is deletable, so detaching
				// it drops the count to 2. B is then examined, and if it stays, kept becomes 1 and
				// 2 > 2 ends the loop.
				Item<?> child = item.getChild(kept);
				if (child.canDelete())
				{
					setEditable(child, editable);
				}
				if (item.getChildCount() == i)
				{
					kept++;
				}
			}
		}
		item.detach();
	}

	@Override
	public void reset()
	{
		releaseEditor();

		treePanel.setCatalogs(owner.getSelectedCatalogs());

		scrollToTop();
	}

	@Override
	public void activate(boolean enabled)
	{
		ElementController<?> override = owner.getOverrideView();
		// Enabling first deactivates a different override view, then makes this view the owner's
		// current view. A false argument does nothing here.
		if (enabled && override != null && override != this)
		{
			override.activate(false);
		}
		if (enabled)
		{
			owner.setCurrentView(this);
		}
	}

	@Override
	<S extends Item<S>, T extends Class<S>> AbstractBlockEditor<?> createEditor(T blockClass,
			boolean edit)
	{
		AbstractBlockEditor<?> ret = AbstractBlockEditor.createEditor(blockClass, edit, false);
		// Editors of this view are flagged not visible, unlike StructureView's.
		ret.setVisibleFlag(false);
		return ret;
	}

	@Override
	public void setCurrentItem(Item<?> previous, Item<?> next)
	{
		// nothing to do here
	}

	@Override
	public List<ValueAccessor<Collection<? extends Item<?>>>> getDataSources()
	{
		if (selectionHandlers == null)
		{
			selectionHandlers = new ArrayList<>();
			selectionHandlers.add(deleter);
		}
		return selectionHandlers;
	}

	@Override
	public int getItemType()
	{
		return 1;
	}

	@Override
	public int getPreferredGap()
	{
		return 20;
	}
}
