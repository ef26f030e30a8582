/*
 * A group map that starts with one entry, the given list under the empty key, so buildPrintItems
 * treats it as a single group with no name prefix. The int argument is the map's initial capacity.
 */
package SourceFile;

import java.util.HashMap;
import java.util.List;

class SingleGroupMap extends HashMap<String, List<Course>> {
    final List defaultList;
    final PrintExamsActionCreator owner;


    SingleGroupMap(PrintExamsActionCreator printExamsActionCreator, int i, List list) {
        super(i);
        owner = printExamsActionCreator;
        defaultList = list;
        put("", defaultList);
    }

}
