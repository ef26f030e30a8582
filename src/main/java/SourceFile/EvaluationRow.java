/*
 * Plain holder for the event name, evaluation name and form id read from one query row.
 */
package SourceFile;

class EvaluationRow {

    String eventName;
    String evaluationName;
    int formId;

}
