package SourceFile;

/**
 * The parallel lecturer modes of a course under the name that the indicators and the
 * questionnaire model use; the checks stand in {@link ParallelModes}.
 */
public class CourseModes extends ParallelModes {
}
