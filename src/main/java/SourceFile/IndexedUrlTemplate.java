/*
 * URL template whose build puts the codec-encoded id in the first segment, before the other
 * arguments; a null id leaves that segment empty.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;

public class IndexedUrlTemplate extends UrlTemplate {
    public IndexedUrlTemplate(@NonNls String baseUrl, Param<?>... params) {
        super(baseUrl, params);
    }

    public String build(Language language, Integer id, Object... params) {
        List<Object> args = new ArrayList<>();
        args.add(segment(PersonIdParam.formatId(id)));
        return buildWith(language, args, params);
    }
}
