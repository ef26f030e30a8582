/*
 * Single-method interface that returns a list of names on request.
 */
package SourceFile;

import java.util.List;

public interface NameListProvider {
    List<String> listNames();
}
