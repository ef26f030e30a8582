/*
 * A mutable record of a participant's fields. Code in the package reads the package-private fields
 * directly, and public getters serve callers elsewhere. Copies come from the copy constructor,
 * which can swap pseudonym and project, or from clone, which copies field by field, so the token
 * and project objects are shared. Equality compares every field, while the hash uses only the id.
 */
package SourceFile;

import java.util.Objects;

/**
 * The stored values of one participant row: name and address fields, the five free fields, the
 * pseudonym (as a resolved token or, until it is resolved, as its text), the project and the
 * archived flag. Two instances are equal when all their values are equal.
 */
public class ParticipantData implements Cloneable {

    Integer id;
    String salutation;
    String title;
    String lastName;
    String firstName;
    String co;
    String street;
    String houseNumber;
    String zipCode;
    String city;
    String country;
    String countryShort;
    String emailAddress;
    String telephone1;
    String telephone2;
    String faxNumber;
    String free1;
    String free2;
    String free3;
    String free4;
    String free5;
    AccessToken pseudonym;
    String pseudonymStr;
    Evaluation project;
    boolean archived;

    /**
     * Leaves every field null and archived false; createEmpty uses it.
     */
    ParticipantData() {
    }

    /**
     * Empty data of a new participant in the given project.
     */
    public ParticipantData(Evaluation project) {
        this.project = project;
    }

    public ParticipantData(String salutation, String title, String lastName, String firstName, String co,
                           String street, String houseNumber, String zipCode, String city, String country,
                           String countryShort, String emailAddress, String telephone1, String telephone2,
                           String faxNumber, String free1, String free2, String free3, String free4, String free5,
                           AccessToken pseudonym, Evaluation project) {
        // id, pseudonymStr and archived are not parameters, so they stay null and false here
        // unless a caller sets them.
        this.salutation = salutation;
        this.title = title;
        this.lastName = lastName;
        this.firstName = firstName;
        this.co = co;
        this.street = street;
        this.houseNumber = houseNumber;
        this.zipCode = zipCode;
        this.city = city;
        this.country = country;
        this.countryShort = countryShort;
        this.emailAddress = emailAddress;
        this.telephone1 = telephone1;
        this.telephone2 = telephone2;
        this.faxNumber = faxNumber;
        this.free1 = free1;
        this.free2 = free2;
        this.free3 = free3;
        this.free4 = free4;
        this.free5 = free5;
        this.pseudonym = pseudonym;
        this.project = project;
    }

    /**
     * Copies the values of other, with the given pseudonym and project.
     */
    public ParticipantData(ParticipantData other, AccessToken pseudonym, Evaluation project) {
        this(other.salutation, other.title, other.lastName, other.firstName, other.co, other.street,
                other.houseNumber, other.zipCode, other.city, other.country, other.countryShort,
                other.emailAddress, other.telephone1, other.telephone2, other.faxNumber, other.free1,
                other.free2, other.free3, other.free4, other.free5, pseudonym, project);
        // id and archived are not constructor parameters, so they are copied separately.
        this.id = other.id;
        this.archived = other.archived;
        // The stored pseudonym text is kept only when no token is given. With a token,
        // getPseudonym reads the token's text, and pseudonymStr stays null.
        if (pseudonym == null) {
            this.pseudonymStr = other.pseudonymStr;
        }
    }

    /**
     * Data with every field empty; used to reset a participant.
     */
    public static ParticipantData createEmpty() {
        return new ParticipantData();
    }

    /**
     * Returns free field 1 to 5; any other number has no field and gives null.
     */
    public String getFree(int number) {
        // Numbers outside 1 to 5, 0 included, give null here but make setFree throw.
        switch (number) {
            case 1:
                return free1;
            case 2:
                return free2;
            case 3:
                return free3;
            case 4:
                return free4;
            case 5:
                return free5;
            default:
                return null;
        }
    }

    public void setFree(int number, String value) {
        switch (number) {
            case 1:
                free1 = value;
                break;
            case 2:
                free2 = value;
                break;
            case 3:
                free3 = value;
                break;
            case 4:
                free4 = value;
                break;
            case 5:
                free5 = value;
                break;
            default:
                // Unlike getFree, an unknown number is an error, so a write to a field that does
                // not exist is not lost without notice.
                throw new IllegalArgumentException("no free field " + number);
        }
    }

    /**
     * The text of the pseudonym: the resolved token's text, else the stored text, else null.
     */
    public String getPseudonym() {
        // The token wins even when pseudonymStr also holds text.
        return pseudonym != null ? pseudonym.getTextrep() : pseudonymStr;
    }

    /**
     * The value of the free field that the project uses as group attribute, or null when the
     * project has none.
     */
    public String getGroupName() {
        if (project == null || project.getGroupAttribute() == null) {
            return null;
        }
        // getFreeIndex turns the attribute into a field number; a number outside 1 to 5 yields
        // null through getFree.
        return getFree(project.getFreeIndex(project.getGroupAttribute()));
    }

    public Integer getPersonId() {
        return id;
    }

    public Evaluation getProject() {
        return project;
    }

    public String getSalutation() {
        return salutation;
    }

    public String getTitle() {
        return title;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getCo() {
        return co;
    }

    public String getStreet() {
        return street;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryShort() {
        return countryShort;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getTelephone1() {
        return telephone1;
    }

    public String getTelephone2() {
        return telephone2;
    }

    public String getFaxNumber() {
        return faxNumber;
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies the fields one by one, so token and project are shared with the
            // copy. It cannot throw here because the class implements Cloneable.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is used rather than getClass, so an instance of a subclass can equal an
        // instance of this class.
        if (!(o instanceof ParticipantData)) {
            return false;
        }
        ParticipantData other = (ParticipantData) o;
        // The pseudonym is compared both as a token and as text, so two records with the same
        // token but different leftover text are not equal.
        return archived == other.archived && Objects.equals(id, other.id)
                && Objects.equals(salutation, other.salutation) && Objects.equals(title, other.title)
                && Objects.equals(lastName, other.lastName) && Objects.equals(firstName, other.firstName)
                && Objects.equals(co, other.co) && Objects.equals(street, other.street)
                && Objects.equals(houseNumber, other.houseNumber) && Objects.equals(zipCode, other.zipCode)
                && Objects.equals(city, other.city) && Objects.equals(country, other.country)
                && Objects.equals(countryShort, other.countryShort) && Objects.equals(emailAddress, other.emailAddress)
                && Objects.equals(telephone1, other.telephone1) && Objects.equals(telephone2, other.telephone2)
                && Objects.equals(faxNumber, other.faxNumber) && Objects.equals(free1, other.free1)
                && Objects.equals(free2, other.free2) && Objects.equals(free3, other.free3)
                && Objects.equals(free4, other.free4) && Objects.equals(free5, other.free5)
                && Objects.equals(pseudonym, other.pseudonym) && Objects.equals(pseudonymStr, other.pseudonymStr)
                && Objects.equals(project, other.project);
    }

    /**
     * The id alone, as equal data has equal ids: a participant keeps its hash while its fields are
     * edited or reloaded, so maps keyed by participants (the survey's event cache) still find it.
     */
    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 while the id is null, so all participants not yet given an id
        // share one hash.
        return Objects.hashCode(id);
    }
}
