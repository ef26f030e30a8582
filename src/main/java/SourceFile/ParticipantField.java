/*
 * Lists the participant columns: five free columns whose labels an evaluation may define, and
 * sixteen named columns. Each named column has a database id, a database column name, a localized
 * label and a search flag. Static lookups convert between database ids, database names and labels,
 * with the pseudonym column "token" and the group name as special cases. Availability checks ask
 * an evaluation whether a column is on, and the comparison and value methods read the matching
 * getter of a Participant. GROUPNAME shares the column "lastname" with LASTNAME, so the name
 * lookups choose between them by the evaluation's participant type.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The special fields of {@link Participant} that can be mapped from Known Participants or are free of use for the application.
 */
public enum ParticipantField {
    FREE1(1),
    FREE2(2),
    FREE3(3),
    FREE4(4),
    FREE5(5),
    SALUTATION(1, "salutation", false),
    TITLE(2, "title", false),
    LASTNAME(3, "lastname", true),
    FIRSTNAME(4, "firstname", true),
    CO(5, "co", false),
    STREET(6, "street", true),
    ZIPCODE(7, "zipcode", true),
    CITY(8, "city", true),
    COUNTRY(9, "country", false),
    EMAIL_ADDRESS(10, "emailaddress", true),
    TELEPHONE1(11, "telephone1", false),
    TELEPHONE2(12, "telephone2", false),
    HOUSENUMBER(13, "housenumber", false),
    FAXNUMBER(14, "faxnumber", false),
    COUNTRYSHORT(15, "countryshort", false),
    GROUPNAME(16, "groupname", false);


    /**
     * Localized label of the pseudonym column, read once when the enum is initialized. It is not a
     * constant of this enum and maps to the database name "token".
     */
    public static final String pseudonymLabel= Messages.getString("tablemodelparticipant.colname.pseudonym",new Object[0]);
    /**
     * Positive for named columns (1 to 16). Free columns leave it at 0, which fromDbId, isDbColumn
     * and getLabel use to tell them apart.
     */
    private int dbId;
    private @NotNull String dbName;
    private @Nullable String label;
    private @Nullable @NonNls String resourceKey;
    private boolean searchable;

    /**
     * Builds the resource key from the given name before that name is reused as dbName. For
     * "groupname" the dbName is then switched to "lastname", so GROUPNAME uses the last name
     * column while its label still comes from its own "groupname" key.
     */
    ParticipantField(int dbId, @NonNls String label, boolean searchable)
    {
        this.dbId = dbId;
        resourceKey = "tablemodelparticipant.colname."+label;
        if (label.equals("groupname")) {
            label = "lastname";
        }
        this.dbName = label;
        this.label = Messages.getString(resourceKey, new Object[0]);
        this.searchable = searchable;
    }

    /**
     * For free columns, dbId stays 0, searchable stays false and resourceKey stays null. The fixed
     * label is only a fallback, for example "Freie Spalte 3" for FREE3 when getLabel gets no
     * evaluation.
     */
    ParticipantField(int id) {
        this.dbName = "free"+id;
        this.label = "Freie Spalte "+id;
    }

    public int getDbId() {
        return dbId;
    }

    public @NotNull String getDbName()
    {
        return dbName;
    }

    /**
     * Returns the label of this field; free fields take their name from the evaluation.
     * @param evaluation to retrieve evaluation-specific names
     * @return the label, may be null
     */
    public String getLabel(Evaluation evaluation)
    {
        // Only free columns (dbId 0) ask the evaluation; with a null evaluation they fall back to
        // the fixed label. Whatever getFreeFieldLabel returns is passed on, and isAvailableFor
        // treats a null result as unavailable.
        if(evaluation!=null && dbId==0) {
            int num =0;
            switch(this){
                case FREE1:
                    num=1;
                    break;
                case FREE2:
                    num=2;
                    break;
                case FREE3:
                    num=3;
                    break;
                case FREE4:
                    num=4;
                    break;
                case FREE5:
                    num=5;
                    break;
                default:
                    return null;
            }
            return evaluation.getFreeFieldLabel(num);
        }
        return label;
    }

    public @Nullable String getResourceKey() {
        return resourceKey;
    }

    /**
     * Searches in declaration order. All five free columns have dbId 0, so fromDbId(0) yields
     * FREE1, and any id outside 0 to 16 throws.
     */
    public static ParticipantField fromDbId(int dbId)
    {
        for (ParticipantField field : values()) {
            if(field.dbId==dbId) return field;
        }
        throw new IllegalArgumentException("Unknown db id");
    }

    /**
     * Returns "token" for the pseudonym label. Otherwise it returns the dbName of the first
     * column, in declaration order, whose evaluation-specific label equals the given one. Free
     * columns are checked first, so if an evaluation gives FREE2 the same label as CITY, "free2"
     * wins. Objects.equals lets a null label match a column whose label is null.
     */
    public static String dbNameForLabel(@NonNls String label, Evaluation evaluation)
    {
        if (pseudonymLabel.equals(label)) {
            return "token";
        }
        for (ParticipantField field : values()) {
            if (Objects.equals(field.getLabel(evaluation), label)) return field.dbName;
        }
        throw new IllegalArgumentException("Unknown name");
    }

    /**
     * Reverse of dbNameForLabel: "token" gives the pseudonym label, and "lastname" gives the group
     * name label in an ANONYMOUS_GROUPS evaluation. Otherwise the first column with that dbName
     * supplies its label, which for "lastname" is LASTNAME. The evaluation is dereferenced here
     * only when dbName is "lastname".
     */
    public static String labelForDbName(Evaluation evaluation, @NonNls String dbName)
    {
        if (dbName.equals("token")) {
            return pseudonymLabel;
        }
        if (dbName.equals(LASTNAME.dbName) && evaluation.getParticipantType()== ParticipantType.ANONYMOUS_GROUPS) {
            return GROUPNAME.getLabel(evaluation);
        }
        for (ParticipantField field : values()) {
            if (field.dbName.equals(dbName)) return field.getLabel(evaluation);
        }
        for(int i=1;i<=5;i++){ // free need an evaluation
            if(dbName.equals("free"+i)) return Participant.getFreeLabel(i,evaluation);
        }
        throw new IllegalArgumentException("Unknown db name");
    }

    /**
     * Uses the same tie-break as labelForDbName: "lastname" maps to GROUPNAME in an
     * ANONYMOUS_GROUPS evaluation and otherwise to LASTNAME, because LASTNAME is declared first.
     * An unknown name throws.
     */
    public static ParticipantField fromDbName(Evaluation evaluation, String dbName)
    {
        if (dbName.equals(LASTNAME.dbName) && evaluation.getParticipantType()== ParticipantType.ANONYMOUS_GROUPS) {
            return GROUPNAME;
        }
        for (ParticipantField field : values()) {
            if(field.dbName.equals(dbName)) return field;
        }
        throw new IllegalArgumentException("Unknown db name");
    }

    public boolean isEnabled()
    {
        // Checks against the evaluation from Application.getDatabase().
        // ParticipantSelection.getVisibleSelections relies on this for its required columns.
        return isAvailableFor(Application.getDatabase());
    }

    public boolean isAvailableFor(Evaluation evaluation)
    {
        // Free columns count as available when they have a label, so with a null evaluation they
        // are always available. Named columns need a non-null evaluation that reports them as
        // enabled.
        if (dbId==0) return getLabel(evaluation)!=null;
        else
            return evaluation.isFieldEnabled(this);
    }

    public void setEnabled(boolean enabled)
    {
        // Free columns and GROUPNAME cannot be switched on or off, so the call is ignored for
        // them.
        if (dbId==0 || this==GROUPNAME) return;
        Application.getDatabase().setFieldEnabled(this, enabled);
    }

    public boolean isSearchable()
    {
        return searchable;
    }

    /**
     * Picks the same getter pair as getValue. GROUPNAME compares last names because it shares that
     * column.
     */
    public int compareValues(Participant row1,Participant row2) {
        String value1,value2;
        switch(this)
        {
            case SALUTATION:
                value1= row1.getSalutation();value2= row2.getSalutation();
                break;
            case TITLE:
                value1= row1.getTitle();value2= row2.getTitle();
                break;
            case LASTNAME:
                value1= row1.getLastName();value2= row2.getLastName();
                break;
            case GROUPNAME:
                value1= row1.getLastName();value2= row2.getLastName();
                break;
            case FIRSTNAME:
                value1= row1.getFirstName();value2= row2.getFirstName();
                break;
            case CO:
                value1= row1.getCo();value2= row2.getCo();
                break;
            case STREET:
                value1= row1.getStreet();value2= row2.getStreet();
                break;
            case ZIPCODE:
                value1= row1.getZipCode();value2= row2.getZipCode();
                break;
            case CITY:
                value1= row1.getCity();value2= row2.getCity();
                break;
            case COUNTRY:
                value1= row1.getCountry();value2= row2.getCountry();
                break;
            case EMAIL_ADDRESS:
                value1= row1.getEmailAddress();value2= row2.getEmailAddress();
                break;
            case TELEPHONE1:
                value1= row1.getTelephone1();value2= row2.getTelephone1();
                break;
            case TELEPHONE2:
                value1= row1.getTelephone2();value2= row2.getTelephone2();
                break;
            case HOUSENUMBER:
                value1= row1.getHouseNumber();value2= row2.getHouseNumber();
                break;
            case FAXNUMBER:
                value1= row1.getFaxNumber();value2= row2.getFaxNumber();
                break;
            case COUNTRYSHORT:
                value1= row1.getCountryShort();value2= row2.getCountryShort();
                break;
            case FREE1:
                value1= row1.getFreeValue(1);value2= row2.getFreeValue(1);
                break;
            case FREE2:
                value1= row1.getFreeValue(2);value2= row2.getFreeValue(2);
                break;
            case FREE3:
                value1= row1.getFreeValue(3);value2= row2.getFreeValue(3);
                break;
            case FREE4:
                value1= row1.getFreeValue(4);value2= row2.getFreeValue(4);
                break;
            case FREE5:
                value1= row1.getFreeValue(5);value2= row2.getFreeValue(5);
                break;
            default: value1= row1.getPseudonymText();value2= row2.getPseudonymText();
        }

        // do a string-comparison, but handle nulls and empty strings the same way
        return ComparatorUtil.INSTANCE.compareStrings(value1,value2);
    }

    /**
     * Returns the stored value for this column. GROUPNAME returns the last name, since both use
     * the lastname column.
     */
    public String getValue(Participant row)
    {
        switch(this)
        {
            case SALUTATION: return row.getSalutation();
            case TITLE: return row.getTitle();
            case LASTNAME: return row.getLastName();
            case GROUPNAME: return row.getLastName();
            case FIRSTNAME: return row.getFirstName();
            case CO: return row.getCo();
            case STREET: return row.getStreet();
            case ZIPCODE: return row.getZipCode();
            case CITY: return row.getCity();
            case COUNTRY: return row.getCountry();
            case EMAIL_ADDRESS: return row.getEmailAddress();
            case TELEPHONE1: return row.getTelephone1();
            case TELEPHONE2: return row.getTelephone2();
            case HOUSENUMBER: return row.getHouseNumber();
            case FAXNUMBER: return row.getFaxNumber();
            case COUNTRYSHORT: return row.getCountryShort();
            case FREE1: return row.getFreeValue(1);
            case FREE2: return row.getFreeValue(2);
            case FREE3: return row.getFreeValue(3);
            case FREE4: return row.getFreeValue(4);
            case FREE5: return row.getFreeValue(5);
            default:
                return "";
        }
    }

    /**
     * Only KNOWN_W_MAPPING evaluations have mappable columns. The result keeps the fixed order of
     * the fifteen named columns listed below, which excludes GROUPNAME and the free columns, and
     * drops any the evaluation does not enable. Other participant types get an immutable empty
     * list.
     */
    public static List<ParticipantField> getMappableFields(Evaluation currentEvaluation)
    {
        if (currentEvaluation.getParticipantType() != ParticipantType.KNOWN_W_MAPPING) return Collections.emptyList();
        List<ParticipantField> fields = new ArrayList<>();
        for(ParticipantField field : Arrays.asList(SALUTATION,TITLE,LASTNAME,FIRSTNAME,CO,STREET,ZIPCODE,CITY,COUNTRY,EMAIL_ADDRESS,TELEPHONE1,TELEPHONE2,HOUSENUMBER,FAXNUMBER,COUNTRYSHORT))
        {
            if(field.isAvailableFor(currentEvaluation)) fields.add(field);
        }
        return fields;
    }

    /**
     * Retrieves all participation fields without the group name field. Does not retrieve available/active fields, use {@link #isAvailableFor} for that.
     * @return the list of fields
     */
    public static List<ParticipantField> getAllFields() {
        return listFields(false);
    }

    /**
     * Retrieves all participation fields, incl. the group name field. Does not retrieve available/active fields, use {@link #isAvailableFor} for that.
     * @return the list of fields
     */
    public static List<ParticipantField> getAllFieldsIncludingFree() {
        return listFields(true);
    }

    /**
     * Collects named columns by dbId from 1 up to 15, or up to 16 to add GROUPNAME when allFree is
     * true, then appends FREE1 to FREE5. That gives 20 columns for false and 21 for true, always
     * in a new mutable list.
     */
    private static List<ParticipantField> listFields(boolean allFree) {
    List<ParticipantField> oldFields = new ArrayList<>();
        for (int i = 1; i <= 15 + (allFree ? 1:0) ; i++) {
            oldFields.add(fromDbId(i));
        }
        oldFields.addAll(List.of(FREE1, FREE2, FREE3, FREE4, FREE5));
        return oldFields;
    }

    /**
     * Filters getAllFields by isAvailableFor and keeps its order. Stream.toList returns an
     * unmodifiable list.
     */
    public static List<ParticipantField> getFieldsAvailableFor(Evaluation evaluation) {
        return getAllFields().stream().filter(f -> f.isAvailableFor(evaluation)).toList();
    }

    public static List<ParticipantField> getFieldsIncludingFreeAvailableFor(Evaluation evaluation) {
        return getAllFieldsIncludingFree().stream().filter(f -> f.isAvailableFor(evaluation)).toList();
    }

    /**
     * True for the sixteen named columns and false for the five free ones, whose dbId is 0.
     */
    public boolean isDbColumn()
    {
        return dbId>0;
    }
}
