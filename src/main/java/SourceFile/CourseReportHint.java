/*
 * Mail panel for the course report editor that adds a hint to run the task once a day at 23:55, so
 * the '$$ruecklaufhinzugekommen$$' variable captures all ratings of that day.
 */
package SourceFile;

class CourseReportHint extends EmailPanel {
    final CourseReportRunner runner;

    CourseReportHint(CourseReportRunner jobEditorPanel) {
        this.runner = jobEditorPanel;
    }

    @Override
    protected String getAdditionalHint() {
        return "Ist für die Wiederholung der Aufgabe eine andere Genauigkeit eingestellt, als für die Online-Abgabezeiterfassung" +
                " (z.B. tagesscharf), kann die Variable \"$$ruecklaufhinzugekommen$$\" ggf. ein falsches Ergebnis liefern. Daher" +
                " wird empfohlen, diese Aufgabe " + HtmlTags.wrapItalic("nur einmal täglich um 23:55 Uhr") + " laufen zu lassen." +
                " So können immer alle an diesem Tag eingegangenen Bewertungen erfasst werden.";
    }
}
