/*
 * Pairs a course with a catalog version and treats the pair as a value: equality and hash use both
 * fields.
 */
package SourceFile;

import java.util.Objects;

/**
 * A course linked to a question catalog, with the catalog version it uses; -1 for the default
 * catalog of the course type.
 */
class EventLink {

    private final Course course;
    private final int version;

    EventLink(Course course, int version) {
        this.course = course;
        this.version = version;
    }

    public Course getCourse() {
        return course;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final EventLink other = (EventLink) o;
        // The version counts too: the same course with version 3 and with -1 gives two different
        // links.
        return version == other.version && Objects.equals(course, other.course);
    }

    @Override
    public int hashCode() {
        return Objects.hash(course, version);
    }
}
