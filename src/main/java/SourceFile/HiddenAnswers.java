package SourceFile;

/**
 * Recognition's name for the answer codes that stand for no answer (-99 refusal, -98 second
 * refusal); the test is that of {@link MissingValueCodes}.
 */
public class HiddenAnswers extends MissingValueCodes {
}
