/*
 * Holds the definition of one question: translated labels, help texts, notes and titles, a list of
 * options per language, an optional value range, a code and a position. Identity rests on key
 * alone. Two definitions with the same key count as equal in sets and maps even when their other
 * contents differ.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

/**
 * Diese Klasse repräsentiert eine Definition einer Frage.
 */
public class QuestionDefinition {
    /**
     * The sole basis of equals and hashCode. It must not be null, since both dereference it, and
     * must not change while the object sits in a hash collection.
     */
    @NonNls
    String key;

    /* Allgemeine Informationen */
    int position;
    /**
     * Like the other fields, this is package-private and can be changed from this package after
     * construction.
     */
    Map<Language, String> labels;
    Map<Language, String> helpTexts;
    boolean required;
    String description;
    Map<Language, String> notes;

    /* Spezielle Informationen */
    Integer minValue;
    Integer maxValue;
    String code;
    /**
     * Definierte Optionen / Kategorien
     */
    Map<Language, List<String>> options;

    /**
     * Optionale Definition von Überschriften.
     */
    Map<Language, String> titles;

    /**
     * Stores every map as passed, without copying, so later changes by the caller show through the
     * getters.
     */
    public QuestionDefinition(boolean required, String key, Map<Language, String> labels, Map<Language, String> helpTexts,
                              Map<Language, List<String>> options, String description, Map<Language, String> notes, Integer minValue,
                              Integer maxValue, Map<Language, String> titles, int position, String code) {
        this.required = required;
        this.key = key;
        this.helpTexts = helpTexts;
        this.labels = labels;
        this.description = description;
        this.notes = notes;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.options = options;
        this.titles = titles;
        this.position = position;
        this.code = code;
    }

    /** Equals über den key. */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Using getClass rather than instanceof means a subclass instance never equals a plain
        // QuestionDefinition with the same key.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return key.equals(((QuestionDefinition) obj).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    public Map<Language, String> getLabels() {
        return labels;
    }

    public Map<Language, String> getHelpTexts() {
        return helpTexts;
    }

    public boolean isRequired() {
        return required;
    }

    public String getDescription() {
        return description;
    }

    public Map<Language, String> getNotes() {
        return notes;
    }

    public Integer getMinValue() {
        return minValue;
    }

    public Integer getMaxValue() {
        return maxValue;
    }

    public Map<Language, List<String>> getOptions() {
        return options;
    }

    public Map<Language, String> getTitles() {
        return titles;
    }

    public int getPosition() {
        return position;
    }

    public String getCode() {
        return code;
    }

    public String getKey() {
        return key;
    }
}
