/*
 * Accepts only areas whose parent exists and is not the root, so top-level areas fail.
 */
package SourceFile;

class HasParentAreaFilter extends CollectionPredicate<Area2>
{
    @Override
    public boolean matches(Area2 object)
    {
        Area2 parent = object.getParent();

        return parent != null && !parent.equals(Area2.getRoot());
    }

}
