package SourceFile;

/**
 * The traffic-light bands of a grade distribution bar: good, middling and poor grades.
 */
public enum GradeLevel {
    GREEN,
    YELLOW,
    RED
}
