package SourceFile;

/**
 * Carries the exam settings of an imported questionnaire over to the evaluation parameters, in
 * the way of the exam version the file was written for.
 */
public interface ExamVersionHandler {

    /**
     * Converts a mark weight of the file into the weight the program stores.
     */
    int scale(int weight);

    /**
     * Maps one setting of the file, given by name and value, onto the evaluation's parameters.
     */
    void applySetting(String name, String value, Evaluation evaluation);
}
