/*
 * Wraps a byte count so that tables show it with grouped digits but compare the raw numbers.
 */
package SourceFile;

import de.talvano.common.Stuff;

import org.jetbrains.annotations.NotNull;

class FileSizeValue implements Comparable {
    private final long bytes;

    FileSizeValue(long bytes) {
        this.bytes = bytes;
    }

    @Override
    public String toString() {
        return Stuff.formatGrouped(bytes);
    }

    @Override
    public int compareTo(@NotNull Object o) {
        return compareSizeTo(((FileSizeValue) o));
    }

    public int compareSizeTo(@NotNull FileSizeValue o) {
        // The result is -1, 0 or 1, the sign of the difference; for example, 500 against 2000
        // gives -1.
        return (int) Math.signum(bytes - o.bytes);
    }
}
