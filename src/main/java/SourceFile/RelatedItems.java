/*
 * Supplies the items that must be moved together with a given item.
 */
package SourceFile;

import java.util.List;

public interface RelatedItems<T> {
    List<T> selectAsWell(T addData);
}
