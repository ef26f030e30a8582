/*
 * Enumerates the report types, each with an importance number used to store it and look it up.
 * Built-in types carry a fixed label and description. The three custom types instead take name,
 * description and active flag from a configured CustomItem chosen by index, read from the report
 * configuration when the enum is initialized. Static helpers map importance numbers and labels
 * back to types, falling back to DOZENT, and getAvailable computes once which types this system
 * offers.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;

public enum ReportType2 {
    /**
     * Arguments are label, description, importance, required feature, standard and defaultActive.
     * For example, MULTI_EVAL is not standard but active by default.
     */
    AUSHANG       ("Aushänge",   "Lehrendenprofil",                                     0, null,                     true,  false),
    QM            ("Studiendekan", "Indikatorüberblick",                               2, null,                     true,  false),
    DOZENT        ("Dozent",     "Lehrendendetails",                                    3, null,                     true,  false),
    EVALWIDE      ("Eval",       "Gesamtdetails",                                       4, null,                     true,  false),
    /**
     * Importance numbers 0 and 2 to 9 are all distinct, so each number maps to at most one type. 1
     * is unused.
     */
    CUSTOM_1      (0,            5),
    CUSTOM_2      (1,            6),
    CUSTOM_3      (2,            7),
    MULTI_EVAL    ("Multieval",  "Veranstaltungs-Indikator-Längsschnitt", 8, Feature.HISTORY_REPORTING, false, true),
    PERSON_RESULTS("Personenhistorie", "Personenauswertung",           9, Feature.HISTORY_REPORTING, false, true);

    private String label;
    private String description;
    private int importance;
    private boolean defaultActive;
    private Feature requiredFeature;
    private boolean standard;
    /**
     * Lazily built result of getAvailable, which is never recomputed once set.
     */
    private static List<ReportType2> available;
    /**
     * Set only for custom types whose index exists in the configured list. Otherwise it is null,
     * and label and description stay null too.
     */
    private CustomItem custom;
    private Integer customIndex;

    ReportType2(
        @NonNls String label,
        String description,
        int importance,
        Feature requiredFeature,
        boolean standard,
        boolean defaultActive)
    {
        this.label = label;
        this.description = description;
        this.importance = importance;
        this.requiredFeature = requiredFeature;
        this.standard = standard;
        this.defaultActive = defaultActive;
    }

    /**
     * Reads the report configuration during enum initialization, so later changes are not seen.
     * With two configured items, CUSTOM_3 (index 2) gets no item and is left out of getAvailable.
     */
    ReportType2(int customIndex, int importance) {
        this.importance = importance;

        var customItems = Initializer.getReportConfig().getCustomItems();
        this.customIndex = customIndex;
        if(customItems.size() > this.customIndex)
            this.custom = customItems.get(customIndex);
    }

    @Override
    public String toString() {
        // Custom report types take their description from the configured item
        if(custom != null)
            return custom.getDescription();

        return description;
    }

    public int getImportance() {
        return importance;
    }

    public String getLabel() {
        if(custom != null) {
            return custom.getName();
        }

        return label;
    }

    /**
     * Custom types defer to their item. Built-ins use defaultActive, which is true only for
     * MULTI_EVAL and PERSON_RESULTS.
     */
    public boolean isActive() {
        if(custom != null)
            return custom.isActive();
        return defaultActive;
    }

    public boolean isStandard() {
        return standard;
    }

    /**
     * Same as {@link #isStandard()}: whether a standard indicator is computed for this type.
     */
    public boolean supportsStandardIndicator() {
        return standard;
    }

    /**
     * Throws IllegalArgumentException unless some type has this importance. For example, 1 and 10
     * are rejected.
     */
    static void checkImportance(int importance) {
        ReportType2[] values = values();
        for (ReportType2 reportType2 : values) {
            if (reportType2.importance == importance)
                return;
        }
        throw new IllegalArgumentException("Illegal importance");
    }

    /**
     * Unknown numbers fall back to DOZENT instead of failing, unlike checkImportance.
     */
    public static ReportType2 findByImportance(int importance) {
        for(ReportType2 report: values())
            if(report.importance == importance)
                return report;
        return DOZENT;
    }

    public static ReportType2 parse(String reportName) {
        ReportType2 ret = findByLabel(reportName);
        if(ret == null)
            ret = DOZENT;
        return ret;
    }

    /**
     * Compares the raw label and description fields, not getLabel, so a custom type's configured
     * name is not matched. Returns null when nothing matches.
     */
    public static ReportType2 findByLabel(String label) {
        for(ReportType2 report : values()) {
            if(Messages.equalsCollated(report.label, label) || Messages.equalsCollated(report.description, label))
                return report;
        }
        return null;
    }

    /**
     * Same as {@link #getAvailable()}.
     */
    public static List<ReportType2> all() {
        return getAvailable();
    }

    /**
     * Get all report types that are available and allowed in this system.
     */
    public static synchronized List<ReportType2> getAvailable() {
        // Synchronized so the list is built once. When Initializer.isUnizensusMode() holds, it
        // keeps types whose feature is allowed and, for custom types, whose item exists; otherwise
        // only QM is offered. The result is unmodifiable.
        if(available == null) {
            List<ReportType2> available = new ArrayList<>();
            if (Initializer.isUnizensusMode()) {
                for (ReportType2 value : values()) {
                    if (value.requiredFeature == null || Initializer.isFeatureAllowed(value.requiredFeature))
                        if(value.customIndex == null || value.custom != null)
                            available.add(value);
                }
            } else {
                available = List.of(QM);
            }

            ReportType2.available = Collections.unmodifiableList(available);
        }

        return available;
    }
}
