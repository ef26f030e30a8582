/*
 * Collects the image/rec pairs for the pages of one evaluation, at most one pair per page number
 * from 1 to pageCount. The pairs sit in a sorted map, so the file lists come out in page order,
 * and getMissingPageNumbers reports the gaps.
 */
package SourceFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class PageFileSet {

    // for 1-based input
    private final SortedMap<Integer, ImgRecPair> pagesByNumber;
    private final int pageCount;

    private final Evaluation owner;

    /**
     * The page count must be at least 1, otherwise the constructor throws.
     */
    public PageFileSet(int pageCount, Evaluation owner) {
        this.pagesByNumber = new TreeMap<>();
        if (pageCount < 1) {
            throw new IllegalArgumentException("no page count smaller than 1 allowed");
        }
        this.pageCount = pageCount;
        this.owner = owner;
    }

    public Evaluation getOwner() {
        return owner;
    }

    public List<File> getImageFiles() {
        List<File> images = new ArrayList<>(pagesByNumber.size());
        Collection<ImgRecPair> values = pagesByNumber.values();
        for (ImgRecPair imageTuple : values) {
            images.add(imageTuple.getImageFile());
        }
        return images;

    }

    public List<File> getRecFiles() {
        List<File> recFiles = new ArrayList<>(pagesByNumber.size());
        Collection<ImgRecPair> values = pagesByNumber.values();
        for (ImgRecPair imageTuple : values) {
            recFiles.add(imageTuple.getRecFile());
        }
        return recFiles;
    }

    /**
     * Returns the live entry set of the map, not a copy, so changes through it affect this set.
     */
    public Set<Map.Entry<Integer, ImgRecPair>> getEntries() {
        return pagesByNumber.entrySet();
    }

    public Collection<ImgRecPair> getPairs() {
        return pagesByNumber.values();
    }

    /**
     * Adds a mapping
     * @param pageNumber the page number, starting at 1, ending at len
     * @param img image and rec file pair
     * @return success
     */
    public boolean addPage(int pageNumber, ImgRecPair img){
        // Out-of-range numbers throw, while a number already taken returns false and keeps the
        // first pair.
        if (pageNumber < 1) {
            throw new IllegalArgumentException("smallest page number is 1");
        }
        if (pageNumber > pageCount) {
            throw new IllegalArgumentException("maximum page number is " + pageCount);
        }
        if (pagesByNumber.containsKey(pageNumber)) {
            return false;
        }
        pagesByNumber.put(pageNumber, img);
        return true;
    }

    List<Integer> getMissingPageNumbers() {
        List<Integer> missingNumbers = new ArrayList<>();
        // E.g. pageCount 4 with pages 1 and 3 added gives [2, 4].
        for (int i = 1; i <= pageCount; i++) {
            if (pagesByNumber.get(i) == null) {
                missingNumbers.add(i);
            }
        }
        return missingNumbers;
    }
}
