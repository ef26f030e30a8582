/*
 * Holds one imported course as built by the XML handler: number, title, lecturer keys, category,
 * type, Stud.IP id, faculty, participant count, study programs and up to ten free values. Identity
 * rests only on the Stud.IP id, so records with the same id count as equal in sets and maps.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NonNls;

/**
 * Container class for data read from Stud.IP.
 */
@SuppressWarnings({"ReturnOfCollectionOrArrayField"})
public class ImportRecord2 {

    private String kvvid;

    private String title;

    private List<String> lecturerKeys;

    private String getCategory;

    private String getType;

    private String[] freeValues;

    private String studIpId;

    private String faculty;

    private int participants;

    private List<StudyProgram> studyPrograms;

    // At most ten free values are accepted, and more throws IllegalArgumentException; a null array
    // is allowed and makes every getFreeValue call return null.
    public ImportRecord2(String kvvid, String title, List<String> lecturerKeys, String category, String type, String studIpId, String faculty, int participants, List<StudyProgram> programs, String... freeValues) {
        this.kvvid = kvvid;
        this.title = title;
        this.lecturerKeys = lecturerKeys;
        getCategory = category;
        getType = type;
        this.studIpId = studIpId;
        this.faculty = faculty;
        this.participants = participants;

        if (freeValues != null && freeValues.length > 10)
            throw new IllegalArgumentException("Maximum of 10 free values allowed");

        this.freeValues = freeValues;
        // The study program list is copied, so later changes by the caller do not affect this
        // record.
        studyPrograms = new ArrayList<StudyProgram>(programs);
    }

    public String getKvvid() {
        return kvvid;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getLecturerKeys() {
        return lecturerKeys;
    }

    public String getStudIpId() {
        return studIpId;
    }

    public int getParticipants() {
        return participants;
    }

    // Free values are numbered from 1: with ten values, getFreeValue(10) reads index 9 and
    // getFreeValue(11) returns null.
    public String getFreeValue(int i) {
        if (freeValues == null || freeValues.length < i)
            return null;
        return freeValues[i - 1];
    }

    @Override
    @NonNls
    public String toString() {
        return "kvvid=" + kvvid + "; titel = " + title + "; dozKeys = "
                + lecturerKeys + "; category = " + getCategory + "; typ = " + getType
                + "; studIpId = " + studIpId + ": participants = "
                + participants + "; freeValues = " + Arrays.toString(freeValues)
                + "; studiengaenge.size() = " + studyPrograms.size();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImportRecord2 that = (ImportRecord2) o;

        // Only studIpId is compared; two records with null ids are equal.
        if (studIpId != null ? !studIpId.equals(that.studIpId) : that.studIpId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: the id's hash, or 0 for a null id.
        return studIpId != null ? studIpId.hashCode() : 0;
    }
}
