/*
 * Extends a page key by a focus id, so that images of the same scanned page rendered for different
 * question frames are kept apart. getPageKey drops the focus id again to reach data that is stored
 * per page.
 */
package SourceFile;

/**
 * Key of one rendered page image: the scanned page (raw data id and page number) together with
 * the id of the question frame that is in focus. The image files of the page are found under the
 * plain page key.
 */
class PageImageKey extends ScanPageKey {

    final ScanStore owner;
    final int focusId;

    PageImageKey(ScanStore owner, int rawId, int pageNo, int focusId) {
        super(rawId, pageNo);
        this.owner = owner;
        this.focusId = focusId;
    }

    /**
     * The key of the scanned page without the focus id.
     */
    ScanPageKey getPageKey() {
        return new ScanPageKey(getRawId(), getPageNo());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so a plain ScanPageKey never equals a
        // PageImageKey, even with the same raw id and page.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PageImageKey other = (PageImageKey) o;
        // owner takes no part in equality or in the hash; only raw id, page number and focus id
        // count.
        return getRawId() == other.getRawId() && getPageNo() == other.getPageNo() && focusId == other.focusId;
    }

    @Override
    public int hashCode() {
        // For example, raw id 2, page 3 and focus 5 give (2*31+3)*31+5 = 65*31+5 = 2020.
        return (getRawId() * 31 + getPageNo()) * 31 + focusId;
    }
}
