/*
 * Serializable holder for one indicator definition: name, code, language, category, position,
 * report importance, template text, comment and optional lower and upper bounds. Equality and
 * hashing rest only on the database id, which neither constructor sets.
 */
package SourceFile;

import de.talvano.common.Language;

import java.io.Serializable;

public class EvaluationRecord implements Serializable {
    Integer id;
    String name;

    String code;
    int importance;

    IndicatorType category;
    int position;
    Language language;
    IndikatorTemplateText details;
    String comment;

    Double lowerBound;
    Double upperBound;

    EvaluationRecord(){}

    public EvaluationRecord(
            String name,
            Language language,
            String code,
            IndicatorType category,
            ReportType2 importance,
            int position,
            String details,
            String comment,
            Double lowerBound,
            Double upperBound)
    {
        this.name = name;
        this.language = language;
        this.code = code;
        this.category = category;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        // The plain details string is kept wrapped in an IndikatorTemplateText.
        this.details = new IndikatorTemplateText(details);
        this.comment = comment;
		// Only the report type's importance number is kept. For example, DOZENT is stored as 3.
		this.importance = importance.getImportance();
        this.position = position;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        if(id == null)
            return false; // Unsaved records are never equal

        EvaluationRecord that = (EvaluationRecord) obj;

        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        // Every record without an id hashes to 0. The hash follows the id, matching equals, which
        // compares ids only.
        return id != null ? id.hashCode() : 0;
    }
}
