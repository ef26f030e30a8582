package SourceFile;

import com.github.openjson.JSONObject;

import de.talvano.common.Stuff;

import org.jetbrains.annotations.NonNls;

/**
 * Base for migrations that read stored JSON that may have unquoted numeric keys.
 */
public abstract class JsonParsingMigration extends Migration {
    protected final JSONObject parseJson(@NonNls String str) {
        // A null or whitespace-only string yields an empty object instead of a parse error.
        if (str == null || Stuff.isEmpty(str, true)) {
            return new JSONObject("{}");
        }
        //put quotes around bare numeric keys that precede a nested object or array
        str = str.replaceAll("(\\},|\\{)(\\d+):(?=\\{)", "$1\"$2\":");
        str = str.replaceAll("(\\],|\\{)(\\d+):\\[", "$1\"$2\":[");
        return new JSONObject(str);
    }
}
