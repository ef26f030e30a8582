/*
 * Stands in for "no course type" as CourseType.NONE. Its name is fixed to "Kein", it has no
 * catalogs, close does nothing, and copying returns null.
 */
package SourceFile;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class NoneCourseType extends CourseType {
    @Override
    public void close() {
        // NOP
    }

    @Override
    public String getName14() {
        return "Kein";
    }

    @Override
    public String getNameRaw() {
        return "Kein";
    }

    @Override
    public List<FragenkatalogQuestionCatalog> getElements() {
        return Collections.emptyList();
    }

    @Override
    public CourseType copyAs(String baseName, ProgressReporter2 _progress) {
        return null;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public Object lookup(String newLabel, ProgressReporter2 progress) {
        return copyAs(newLabel, progress);
    }

    @Override
    public int compareTo(@NotNull Object o) {
        return super.compareToCourseType((CourseType)o);
    }

    @Override
    public Integer getKey() {
        return super.getId();
    }
}
