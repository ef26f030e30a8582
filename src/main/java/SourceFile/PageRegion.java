package SourceFile;

/**
 * Stores a region on the questionnaire page.
 */
public class PageRegion {

    /**
     * The page.
     */
    public int page;

    /**
     * The left end of the region.
     */
    public float left;

    /**
     * The top end of the region.
     */
    public float top;

    /**
     * The right end of the region.
     */
    public float right;

    /**
     * The bottom end of the region.
     */
    public float bottom;
}
