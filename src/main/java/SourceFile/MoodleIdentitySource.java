/*
 * Identity source with a fixed name whose ids are stored under EvaluationOption.MOODLE_ID; the
 * holder passed to the constructor is ignored.
 */
package SourceFile;

/**
 * Moodle identity source
 *
 */
class MoodleIdentitySource implements IdentitySource {
    
    MoodleIdentitySource(IdentitySourceHolder identitySourceHolder) {
    }
    
    @Override
    public EvaluationOption getIdType() {
        return EvaluationOption.MOODLE_ID;
    }
 
    @Override
    public String getName() {
        return "Moodle.";
    }
}
