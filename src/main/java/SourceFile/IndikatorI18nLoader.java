/*
 * Maps an indicator record id to the translation holder of that indicator in the instance cache,
 * or to null when it is not cached.
 */
package SourceFile;

class IndikatorI18nLoader extends EntityProvider <Indicator, LoadableEntity<Indicator,IndikatorI18nData>> {

    @Override
    public LoadableEntity<Indicator, IndikatorI18nData> get(Integer recordId) {

        Indicator indicator = Indicator.instanceCache.find(recordId);

        if (indicator == null) return null;

        return indicator.translations;
    }
}
