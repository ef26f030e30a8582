/*
 * Keeps areas outside the current project's subtree; a null or root project rejects every area.
 */
package SourceFile;

class NotCurrentAreaFilter extends CollectionPredicate<Area2>
{
    @Override
    public boolean matches(Area2 object)
    {
        return !object.isDescendantOf(Application.getCurrentProject());
    }

}
