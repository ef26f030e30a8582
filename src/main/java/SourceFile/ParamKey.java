/*
 * Composite map key made of a result parameter reference, a language and an index, compared by
 * value with nulls allowed.
 */
package SourceFile;

import de.talvano.common.Language;

class ParamKey {

    ResultParamRef key;
    Language language;
    int index;

    ParamKey(ResultParamRef key, Language np, int index) {
        this.key = key;
        this.language = np;
        this.index = index;
    }

    @Override
    public boolean equals(final Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ParamKey paramKey = (ParamKey) o;

        if (index != paramKey.index) return false;
        if (key != null ? !key.equals(paramKey.key) : paramKey.key != null) return false;
        if (language != null ? !language.equals(paramKey.language) : paramKey.language != null) return false;

        return true;
    }

    @Override
    public int hashCode() {

        // The hash combines index, language and key with the usual multiplier of 31, consistent
        // with equals, so keys with equal parts get equal hashes.
        int result = index;
        result = 31 * result + (language != null ? language.hashCode() : 0);
        result = 31 * result + (key != null ? key.hashCode() : 0);
        return result;
    }
}
