/*
 * A clearable store of string-keyed objects in a concurrent map; clear empties every entry.
 */
package SourceFile;

import java.util.concurrent.ConcurrentHashMap;

class MapCache implements Clearable {
    private final ConcurrentHashMap<String, Object> entries = new ConcurrentHashMap<>();

    @Override
    public void clear(){
        entries.clear();
    }
}
