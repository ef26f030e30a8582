/*
 * Lazily builds and keeps one FontSpec per text role of a cover page, each made by FontSpec.of
 * from the current Evaluation, the matching font setting in the owner's settings, and a fixed
 * style. setSource swaps the Evaluation and drops every cached spec, so each getter rebuilds on
 * its next call. A getter called before any setSource passes a null source.
 */
package SourceFile;

public class FontSpecCache {
    private Evaluation source;
    private FontSpec pageLookup;
    private FontSpec groupLookup;
    private FontSpec nameLookup;
    private FontSpec keyLookup;
    private FontSpec codeLookup;
    private FontSpec boxLookup;
    private FontSpec markerLookup;
    private FontSpec typeLookup;
    private FontSpec regionLookup;
    private FontSpec flagLookup;
    final CoverPageBase owner;

    protected FontSpecCache(CoverPageBase owner) {
        this.owner = owner;
    }

    /**
     * Clearing all ten fields keeps specs built for an earlier Evaluation out of the new one; a
     * field added to this class must also be reset here, or its getter keeps returning the old
     * spec.
     */
    void setSource(Evaluation source) {
        this.source = source;
        pageLookup = null;
        groupLookup = null;
        nameLookup = null;
        keyLookup = null;
        codeLookup = null;
        boxLookup = null;
        markerLookup = null;
        typeLookup = null;
        regionLookup = null;
        flagLookup = null;
    }

    protected FontSpec getPageLookup() {
        // Built at most once per source, and the cached spec is returned until setSource resets
        // it, so changes to the owner's font settings after that point are not picked up.
        if (pageLookup == null) {
            pageLookup = FontSpec.of(source, owner.settings.getPageFont(), com.lowagie.text.Font.NORMAL);
        }
        return pageLookup;
    }

    protected FontSpec getGroupLookup() {
        if (groupLookup == null) {
            // Group and region specs use bold style; every other role uses normal.
            groupLookup = FontSpec.of(source, owner.settings.getGroupFont(), com.lowagie.text.Font.BOLD);
        }
        return groupLookup;
    }

    protected FontSpec getNameLookup() {
        if (nameLookup == null) {
            nameLookup = FontSpec.of(source, owner.settings.getNameFont(), com.lowagie.text.Font.NORMAL);
        }
        return nameLookup;
    }

    protected FontSpec getKeyLookup() {
        if (keyLookup == null) {
            keyLookup = FontSpec.of(source, owner.settings.getKeyFont(), com.lowagie.text.Font.NORMAL);
        }
        return keyLookup;
    }

    protected FontSpec getCodeLookup() {
        if (codeLookup == null) {
            codeLookup = FontSpec.of(source, owner.settings.getCodeFont(), com.lowagie.text.Font.NORMAL);
        }
        return codeLookup;
    }

    protected FontSpec getBoxLookup() {
        if (boxLookup == null) {
            boxLookup = FontSpec.of(source, owner.settings.getBoxFont(), com.lowagie.text.Font.NORMAL);
        }
        return boxLookup;
    }

    protected FontSpec getMarkerLookup() {
        if (markerLookup == null) {
            markerLookup = FontSpec.of(source, owner.settings.getMarkerFont(), com.lowagie.text.Font.NORMAL);
        }
        return markerLookup;
    }

    protected FontSpec getTypeLookup() {
        if (typeLookup == null) {
            typeLookup = FontSpec.of(source, owner.settings.getTypeFont(), com.lowagie.text.Font.NORMAL);
        }
        return typeLookup;
    }

    protected FontSpec getRegionLookup() {
        if (regionLookup == null) {
            regionLookup = FontSpec.of(source, owner.settings.getRegionFont(), com.lowagie.text.Font.BOLD);
        }
        return regionLookup;
    }

    protected FontSpec getFlagLookup() {
        if (flagLookup == null) {
            flagLookup = FontSpec.of(source, owner.settings.getFlagFont(), com.lowagie.text.Font.NORMAL);
        }
        return flagLookup;
    }
}
