/*
 * Pairs a scanned image file with its rec file; equality compares both files, and recHash is the
 * rec file's name without its extension.
 */
package SourceFile;

import java.io.File;
import java.util.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class ImgRecPair {
    private final String recHash;
    @NotNull
    protected final File imageFile;
    @NotNull
    protected final File recFile;


    public ImgRecPair(@NotNull File imageFile, @NotNull File recFile) {
        this.imageFile = imageFile;
        this.recFile = recFile;
        this.recHash = FileNameParts.getNameWithoutExtension(recFile);
    }

    @NotNull
    public File getImageFile() {
        return imageFile;
    }

    @NotNull
    public File getRecFile() {
        return recFile;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImgRecPair that = (ImgRecPair) o;
        if (!imageFile.equals(that.imageFile)) return false;
        if (!recFile.equals(that.recFile)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // recHash is derived from recFile, so equal pairs still hash equally even though equals
        // does not look at it.
        return Objects.hash(recHash, imageFile, recFile);
    }

    @Override
    @NonNls
    public String toString() {
        return "ImgRecPair{" +
                "image=" + imageFile.getName() +
                ", rec=" + recFile.getName() +
                '}';
    }

    public String getRecHash() {
        return recHash;
    }
}
