/*
 * Resets image comments marked KEEP back to NEW and saves each one; check accepts a selection only
 * when every item is KEEP.
 */
package SourceFile;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ResetImagesAction extends ParameterizedAction {

    @Override
    public void execute() {
        ((List<ImageComment>) value).stream().filter(image -> image.getState() == Filter2.KEEP).forEach(image -> {
            // Each item is saved right after its state changes, so if a save throws, earlier items
            // stay reset and later ones stay unchanged.
            image.setState(Filter2.NEW);
            image.save();
        });
    }

    @Override
    public String getName() {
        return "Zurücksetzen";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.NONE;
    }

    @Override
    public String getDescription() {
        return getName();
    }

    @Override
    public String getImageIconName() {
        return "tb_reset_image_commentary";
    }

    @Nullable
    public String validateSelection(List<ImageComment> items) {
        // Null or empty input gives an empty string instead of null, because null is returned only
        // once every item has been confirmed as KEEP.
        if (items == null || items.isEmpty()) {
            return "";
        }
        for (ImageComment image : items) {
            // The first non-KEEP item ends the scan: for example, [KEEP, NEW] returns the hint
            // when it reaches the second item.
            if (image.getState() != Filter2.KEEP) {
                return "Wählen Sie bitte nur Bilder mit dem Status \"Als Bild behalten\" aus";
            }
        }
        return null;
    }

    @Nullable
    @Override
    public String check(Object form) {
        return validateSelection((List<ImageComment>)form);
    }
}
