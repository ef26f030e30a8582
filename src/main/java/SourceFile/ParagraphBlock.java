/*
 * Holds a layout element, the list when one is set or else the paragraph, together with its
 * spacing, and measures its height through LineSpacingDefaults. adjustSpacingAfter looks only at
 * the paragraph.
 */
package SourceFile;

import com.lowagie.text.Chunk;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.List;
import com.lowagie.text.Paragraph;

import java.util.Comparator;
import java.util.Map;
import java.util.Objects;

import one.util.streamex.StreamEx;

public class ParagraphBlock {

    private Paragraph paragraph;
    private List list;
    private float spacing;

    public ParagraphBlock(final Paragraph paragraph, final List list, final float spacing) {
        this.paragraph = paragraph;
        this.list = list;
        this.spacing = spacing;
    }

    public Element getElement() {
        if (list != null) return list;
        return paragraph;
    }

    public float getSpacing() {
        return spacing;
    }

    public float getElementHeight() {
        return LineSpacingDefaults.measureElement(getElement());
    }

    public void adjustSpacingAfter(final float lineHeight) {
        Image image = StreamEx.of((java.util.List<?>) this.paragraph.getChunks())
                .select(Chunk.class)
                .filter(this::isNotGenericTag)
                .map(Chunk::getImage)
                .filter(Objects::nonNull)
                .reverseSorted(Comparator.comparingDouble(Image::getScaledHeight))
                .findFirst().orElse(null);

        if (image == null) return;

        float imageHeight = image.getScaledHeight();
        if (imageHeight < lineHeight) return;
        this.paragraph.setSpacingAfter((imageHeight - lineHeight) / 2f);
    }

    /**
     * Chunks without attributes count as untagged.
     */
    private boolean isNotGenericTag(final Chunk chunk) {
        final Map<?,?> attributes = chunk.getAttributes();
        if (attributes==null) {
            return true;
        }
        return !attributes.containsKey("GENERICTAG");
    }
}
