/*
 * URL template that never puts a two-letter language prefix before its path.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public class NoLanguageUrlTemplate extends UrlTemplate {
    public NoLanguageUrlTemplate(@NonNls String baseUrl, Param<?>... params) {
        super(baseUrl, params);
    }

    @Override
    protected boolean usesLanguagePrefix() {
        return false;
    }
}
