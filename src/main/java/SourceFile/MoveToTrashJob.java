/*
 * Deletes selected questionnaire items permanently or moves them to the trash, as fixed by the
 * constructor flag. formatValue validates a selection and returns null or an HTML list of errors.
 * setValue filters the selection in place, asks for confirmation when deleting permanently, and
 * passes each item to the container. It then resolves page breaks in the affected parent blocks
 * and flags the application as changed. deleteSelected and checkSelection are untyped entry points
 * to setValue and formatValue.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * deletes the selected elements permanently or moves them to the trash.
 */
public class MoveToTrashJob extends ValueAccessor<Collection<? extends Item<?>>>
{
    private static final Logger log=Logger.getLogger(MoveToTrashJob.class.getName());
    private ElementController<?> container;
    /**
     * True deletes permanently and needs confirmation. False moves items to the trash and requires
     * each of them to be recyclable.
     */
    private boolean permanent;

    public MoveToTrashJob(ElementController<?> container, boolean permanent)
    {
        this.container=container;
        this.permanent =permanent;
    }

    @Override
    public void setValue(Collection<? extends Item<?>> items)
    {
        // Collects the items to drop: those that are not removable, those that are not recyclable
        // when trashing, and those with an ancestor block that is also selected. For example,
        // selecting block B and its question Q leaves only B.
        List<Item<?>> children=new ArrayList<>();
        for (Item<?> item:items)
        {
            if (!item.isRemovable() || (!permanent && !item.isRecyclable()))
            {
                children.add(item);
            }
            else
            {
                // skip items whose parent block is deleted anyway
                for (QuestionBlock parent=item.getParentBlock(); parent!=null; parent=parent.getParentBlock())
                {
                    if (items.contains(parent))
                    {
                        children.add(item);
                        break;
                    }
                }
            }
        }
        // This shrinks the caller's own collection, so a collection that does not support removal
        // fails here.
        items.removeAll(children);

        // When nothing is left, no dialog is shown and the application is not flagged as changed.
        if (items.isEmpty()) return;

        if (permanent)
        {
            String confirmMsg;
            if (items.size()>1)
            {
                confirmMsg=Messages.getString("deleteqbes.confirmation.text.plural");
            } else
            {
                confirmMsg=Messages.getString("deleteqbes.confirmation.text.singular");
            }
            // Declining stops before any item is touched.
            if (!GuiFactory.confirm(Messages.getString("deleteqbes.confirmation.title"), confirmMsg))
                return;
        }
        // A set, so each parent is resolved once however many of its children were removed. A null
        // parent is collected too and skipped below.
        Set<QuestionBlock> parentBlocks=new HashSet<>();

        for (Item<?> item:items)
        {
            parentBlocks.add(item.getParentBlock());
            container.setEditable(item, permanent);

        }
        // Each parent block has its page breaks resolved.
        for (QuestionBlock parentBlock:parentBlocks)
        {
            if (parentBlock!=null) parentBlock.resolvePageBreaks();
        }

        // Only the trash path reloads the catalogs.
        if (!permanent)
        {
            CatalogPerspective.reloadCatalogs();
        }
        Application.setChanged(true);
    }

    /**
     * Deletes the selected elements, or moves them to the trash, as {@link #setValue} does.
     */
    @SuppressWarnings("unchecked")
    public void deleteSelected(Collection<?> selection)
    {
        setValue((Collection<? extends Item<?>>) selection);
    }

    /**
     * Null when the selection can be deleted, else the message of {@link #formatValue}.
     */
    @SuppressWarnings("unchecked")
    public String checkSelection(Collection<?> selection)
    {
        return formatValue((Collection<? extends Item<?>>) selection);
    }

    public int countItems()
    {
        return container.getItemType();
    }

    /**
     * @return dialog title
     */
    @Override
    public String getTitle()
    {
        // The dialog title is the same as the menu text.
        return getText();
    }

    /**
     * @return menu item name
     */
    @Override
    public String getText()
    {
        return permanent
                ? Messages.getString("deleteqbes.menuname")
                : "In Papierkorb verschieben";
    }

    @Override
    public String getValue()
    {
        if (permanent)
            return Messages.getString("deleteqbes.name");
        else
            return "Elemente in den Papierkorb verschieben";
    }

    @Override
    public String formatValue(Collection<? extends Item<?>> items)
    {
        if (items==null) return Messages.getString("deleteqbes.er.elementcannotbedeleted");

        // A Vector checked with contains keeps the messages unique, in first-seen order.
        Vector<String> errors=new Vector<>();
        List<Item<?>> rest=new ArrayList<>();
        for (Item<?> item:items)
        {
            // This is the same eligibility rule as setValue's filter. Ineligible items are
            // ignored, not reported.
            if (item.isRemovable() && (permanent || item.isRecyclable()))
            {
                rest.add(item);
                // Each eligible item is validated against the whole selection, so its message can
                // depend on what else is selected.
                String error=item.validateAgainst(items);
                if (error!=null && !errors.contains(error))
                {
                    errors.add(error);
                }
            }
        }

        // A collection that is empty or holds only ineligible items counts as no selection.
        if (rest.isEmpty())
        {
            return Messages.getString("generic.er.noelementselected");
        }

        if (!errors.isEmpty())
        {
            // The messages are joined as HTML, each wrapped by Stuff.wrap at 80 and followed by a
            // line break.
            StringBuffer sb=new StringBuffer("<html>");
            for (String error:errors)
            {
                sb.append(Stuff.wrap(error, 80, false));
                sb.append("<br/>");
            }
            sb.append("</html>");
            return sb.toString();
        }
        return null;
    }
}
