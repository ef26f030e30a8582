/*
 * Holder of static methods only, with no instances. Each method forwards to the default factory of
 * Person, Category or CourseType. findDefaultType returns CourseType.NONE for any evaluation.
 */
package SourceFile;

/**
 * The lecturer, category and type that a course gets when it is created without them, such as an
 * offline course or one made from scanned data.
 */
public final class CourseDefaults {

    /**
     * Private so that no instances can be created.
     */
    private CourseDefaults() {
    }

    /**
     * @return the placeholder lecturer of the area, created on first use
     */
    public static Person createDefaultLecturer(Area2 area) {
        return Person.createDummy(area);
    }

    /**
     * @return the evaluation's general category, created on first use
     */
    public static Category createDefaultCategory(Evaluation evaluation) {
        return Category.getDefault(evaluation);
    }

    /**
     * @return the course type of a course that has none of its own
     */
    public static CourseType findDefaultType(Evaluation evaluation) {
        return CourseType.NONE;
    }
}
