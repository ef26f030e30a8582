/*
 * Formats an area role by its display name, and any other object by toString.
 */
package SourceFile;

class AreaRoleNameFormatter implements Formatter
{
    @Override
    public String format(Object element) {
        if (element instanceof AreaRole) {
            return ((AreaRole) element).getDisplayName();
        }
        return element.toString();
    }
}
