/*
 * Inventory offering the lecture, seminar and practical course templates as primary modules, with
 * no secondary modules, a fixed title and an empty key.
 */
package SourceFile;

public class CourseTypeInventory extends Inventory {

    @Override
    QuestionCatalog[] getPrimaryModules() {
        return new QuestionCatalog[]{
                new LectureTemplate(), new SeminarTemplate(), new PraktikaTemplate()
        };
    }


    @Override
    QuestionCatalog[] getSecondaryModules() {
        return new QuestionCatalog[]{
        };
    }


    @Override
    String getTitle() {
        return "Inventar Prof. Mustermann";
    }

    @Override
    String getKey() {
        return "";
    }
}
