/*
 * Maps each ProcessingStage ordinal to a case number from 1 to 5 for the five listed stages, and
 * every other stage keeps 0. A stage that cannot be resolved at run time raises NoSuchFieldError,
 * which is caught so that only its own entry stays 0.
 */
package SourceFile;

class VerificationTypeSwitchMap {
    static final int $MAP[] = new int[ProcessingStage.values().length];

    static {
        try {
            $MAP[ProcessingStage.CROSSES_VERIFICATION.ordinal()] = 1;
        } catch (NoSuchFieldError e) { }
        try {
            $MAP[ProcessingStage.DIGIT_VERIFICATION.ordinal()] = 2;
        } catch (NoSuchFieldError e) { }
        try {
            $MAP[ProcessingStage.NEED_CORRECTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) { }
        try {
            $MAP[ProcessingStage.CHAR_VERIFICATION.ordinal()] = 4;
        } catch (NoSuchFieldError e) { }
        try {
            $MAP[ProcessingStage.NEED_CLUSTER.ordinal()] = 5;
        } catch (NoSuchFieldError e) { }
    }
}
