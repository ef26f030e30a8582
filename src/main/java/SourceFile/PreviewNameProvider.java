/*
 * Lists the names offered for a file name pattern: the current database's setting keys with
 * details, followed by the language keys.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

class PreviewNameProvider implements NameListProvider {

    @Override
    public List<String> listNames() {
        List<String> result = new ArrayList<String>();
        result.addAll(SettingSupport.keysWithDetails(Application.getDatabase(), true, false));
        result.addAll(SettingSupport.languageKeys());
        return result;
    }
}
