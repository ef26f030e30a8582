/*
 * Maps an indicator record id to the question mapping of that indicator in the instance cache, or
 * to null when it is not cached.
 */
package SourceFile;

class IndikatorFrageLoader extends EntityProvider<Indicator, LoadableEntity<Indicator,IntegerColumnCollector>>{

    @Override
    public LoadableEntity<Indicator, IntegerColumnCollector> get(Integer recordId) {

        Indicator indicator = Indicator.instanceCache.find(recordId);

        if (indicator == null) return null;

        return indicator.questions;
    }
}
