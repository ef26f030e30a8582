/*
 * Forwards a selection to the inherited MoveToTrashJob and passes the permanent flag through
 * unchanged.
 */
package SourceFile;

import java.util.Collection;

/**
 * Removes the selected elements of a tree view, permanently or into the trash, see
 * {@link MoveToTrashJob}; the views call it under these names.
 */
public class ElementRemover extends MoveToTrashJob
{
    public ElementRemover(ElementController<?> container, boolean permanent)
    {
        super(container, permanent);
    }

    /**
     * Removes the items, see {@link #setValue(Collection)}.
     */
    public void removeSelected(Collection<? extends Item<?>> items)
    {
        // Delegates wholly to the inherited setValue, so removal runs just as when the job is
        // given its value directly.
        setValue(items);
    }
}
