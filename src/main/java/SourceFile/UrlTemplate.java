/*
 * Builds portal URLs from a template base plus one numbered placeholder per declared parameter.
 * Arguments become slash-led segments, and the path follows the portal base URL and an optional
 * language prefix. Subclasses switch the prefix off through usesLanguagePrefix or add leading
 * segments through buildWith. Equality depends only on class and pattern.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class UrlTemplate implements Serializable {
    @NonNls
    private final String baseUrl;

    private final Param<?>[] params;

    /**
     * The template base followed by one placeholder per parameter, e.g. base survey with two
     * parameters gives survey{0}{1}.
     */
    private final String pattern;

    public UrlTemplate(@NonNls String baseUrl, Param<?>... params) {
        this.baseUrl = baseUrl;
        this.params = params;
        this.pattern = buildPattern(baseUrl, params);
    }

    protected boolean usesLanguagePrefix() {
        return true;
    }

    /**
     * IMPORTANT: the order of Params in the generic array must match the order in the constructor.
     */
    public String build(Language language, Object... params) {
        return buildWith(language, new ArrayList<>(), params);
    }

    public String buildUrl(Language language, Object... params) {
        return build(language, params);
    }

    public String getUrl(Language language, Object... params) {
        return build(language, params);
    }

    static String segment(Object obj) {
        // Null gives an empty segment and anything else gives a slash plus its text, so an empty
        // string still yields /.
        return obj == null ? "" : "/" + obj;
    }

    private String languagePrefix(Language language) {
        // A prefix needs a language, a class that allows prefixes and the QUESTIONNAIRE_I18N
        // feature.
        if (language != null && usesLanguagePrefix() && Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
            return language.getTwoLetterCode() + "/";
        }
        return "";
    }

    // missing trailing parameters are filled with empty segments
    @NotNull
    String buildWith(Language language, List<Object> others, Object... args) {
        // This local portal base is separate from the template's baseUrl field, which already
        // starts the pattern; an empty portal base makes every build return an empty string.
        String baseUrl = PortalUrls.getBaseUrl();
        if (Stuff.isEmpty(baseUrl, true)) {
            return "";
        }
        for (Object param : args) {
            others.add(segment(param));
        }

        // With more arguments than parameters, missing is negative and MessageFormat ignores the
        // extras; with two parameters and the single argument 5, the path gets /5 and then an
        // empty segment.
        final int missing = params.length - others.size();
        for (int i = 0; i < missing; i++) {
            others.add("");
        }
        String path = MessageFormat.format(pattern, others.toArray());
        return baseUrl.concat(languagePrefix(language)).concat(path);
    }

    @NotNull
    private static String buildPattern(final String baseUrl, final Param... params) {
        final StringBuilder sb = new StringBuilder(baseUrl);
        for (int index = 0; index < params.length; index++) {
            sb.append("{").append(Integer.toString(index)).append("}");
        }
        return sb.toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final UrlTemplate that = (UrlTemplate) o;
        return Objects.equals(pattern, that.pattern);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pattern);
    }
}
