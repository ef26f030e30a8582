/*
 * Orders scan files so that pages with more needs-correction entries that are not ignored come
 * first. It uses the recognition data fetched for each file and a fallback comparator to break
 * ties. Files without data sort before files with data.
 */
package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.io.File;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * Comparator based on {@link AbstractRecognizedPage#getNotIgnoredNeedsCorrectionCount()}
 */
class RecoPageComparator implements Comparator {

    private CachingRecoDataFetcher recDataSource;
    private Comparator<File> fallback;

    public RecoPageComparator(@NotNull CachingRecoDataFetcher recDataSource, @NotNull Comparator<File> fallback) {
        this.recDataSource = recDataSource;
        this.fallback = fallback;
    }

    /**
     * Compares 2 files by errors in the referenced questionnaire scan
     * by reversed not ignored needs correction count of {@link AbstractRecognizedPage#getNotIgnoredNeedsCorrectionCount()}
     */
    public int compareByCorrections(File file1, File file2) {
        AbstractRecognizedPage data1 = recDataSource.fetchRecData(file1);
        AbstractRecognizedPage data2 = recDataSource.fetchRecData(file2);

        // Two files without data compare as equal, and the fallback is skipped.
        if (data1 == null) {
            return data2 == null ? 0 : -1;
        } else if (data2 == null) {
            return 1;
        }

        int count1 = data1.getNotIgnoredNeedsCorrectionCount();
        int count2 = data2.getNotIgnoredNeedsCorrectionCount();

        if (count1 != count2) {
            // count2 - count1 gives descending order; counts 5 and 2 give -3, whose signum is -1,
            // so the file with 5 sorts first.
            return (int) Math.signum(count2 - count1);
        }

        // Equal counts, for example both zero, are left to the fallback.
        return fallback.compare(file1, file2);
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Raw Comparator: both arguments must be Files, or the cast throws a ClassCastException.
        return compareByCorrections((File) o1, (File) o2);
    }
}
