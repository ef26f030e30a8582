package SourceFile;

/**
 * class not visible, only an instance
 */
class NoResultFilters extends ResultFilters
{
    /**
     * The only instance; hasResultFilters compares against it by identity.
     */
    static final NoResultFilters INSTANCE = new NoResultFilters();

    private NoResultFilters()
    {
    }
}
