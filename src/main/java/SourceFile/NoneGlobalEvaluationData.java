/*
 * Data for the fallback evaluation: only the name is fixed, and all other fields keep their
 * defaults.
 */
package SourceFile;

class NoneGlobalEvaluationData extends GlobalEvaluationData {
    @Override
    public String getName() {
        return "Keiner";
    }
}
