/*
 * Load-test workload kinds. Each carries a display label, which toString returns and
 * TestSpecExporter writes as last.type.
 */
package SourceFile;

public enum LastType {
    FILL_QUESTIONNAIRE("Fill questionnaires"),
    VIEW_DEFAULT_RESULT("Fetch default results"),
    ;
    private String label;

    LastType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }
}
