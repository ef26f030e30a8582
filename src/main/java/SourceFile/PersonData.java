/*
 * Holds a person's name, contact and status fields and builds the formatted names used for
 * display. Constructors route names through setNames, so null names become empty strings and the
 * e-mail is normalized; a null language falls back to the default language. Equality and the hash
 * code rest only on the id, which no constructor sets. copyWithFaculty builds a new instance with
 * the same fields, its own copy of the extra-names array, and no id.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;


public class PersonData implements Serializable
{
    Integer id;
    String email;
    String lastName;
    String firstName;
    Secretariat gender;
    String code;
    Boolean active;
    Boolean visible;
    Area2 faculty;
    String academicTitleSuffix;
    String title;
    String suffix;
    Language language;
    String[] extraNames;
    String note;


    PersonData()
    {}


    public PersonData(String email, String lastName, String firstName, Secretariat secretariat,
            String code, Boolean active, Boolean visible, Area2 faculty,
            String title, String suffix, Language language, String note)
    {
        // Delegates to the full constructor with an empty academic title suffix and no extra
        // names.
        this(email, lastName, firstName, secretariat, code, active, visible, faculty,
                "", title, suffix, language, null, note);
    }


    public PersonData(String email, String lastName, String firstName, Secretariat secretariat,
            String code, Boolean active, Boolean visible, Area2 faculty,
            String academicTitleSuffix, String title, String suffix, Language language,
            String[] extraNames, String note)
    {
        this.gender = secretariat;
        this.active = active;
        this.visible = visible;
        this.faculty = faculty;
        this.language = Objects.requireNonNullElseGet(language, Language::getDefaultLanguage);
        this.extraNames = extraNames;
        this.code = code;
        this.note = note;
        this.academicTitleSuffix = academicTitleSuffix;
        setNames(email, lastName, firstName, title, suffix);
    }


    /**
     * Null names become empty strings, so the name builders never print "null". The e-mail
     * goes through normalization instead.
     */
    public void setNames(String email, String lastName, String firstName, String title, String postfix)
    {
        this.email = Stuff.normalize(email);
        this.lastName = lastName == null ? "" : lastName;
        this.firstName = firstName == null ? "" : firstName;
        this.title = (title == null) ? "" : title;
        suffix = (postfix == null) ? "" : postfix;
    }


    public Integer getId()
    {
        return id;
    }


    public String getSalutation()
    {
        return email;
    }


    public String getLastName()
    {
        return lastName;
    }


    public String getFirstName()
    {
        return firstName;
    }


    public String getTitle()
    {
        return title;
    }


    public Person getPerson()
    {
        return Person.getById(getId());
    }


    /**
     * Cuts each string field to its column width: 100 characters for the e-mail, name, title and
     * suffix fields, and 40 for the code. The note and extra names are left as they are.
     */
    public void trimToColumnLengths()
    {
        int maxStrLength = 100;
        email = Stuff.truncate(email, maxStrLength);
        academicTitleSuffix = Stuff.truncate(academicTitleSuffix, maxStrLength);
        title = Stuff.truncate(title, maxStrLength);
        suffix = Stuff.truncate(suffix, maxStrLength);
        lastName = Stuff.truncate(lastName, maxStrLength);
        firstName = Stuff.truncate(firstName, maxStrLength);
        code = Stuff.truncate(code, 40);
    }


    /**
     * Uses the title before the last name if there is one, otherwise the first name, otherwise the
     * last name alone. For example, title T and last name L give "T L", and the first name is
     * dropped.
     */
    public String getDisplayName()
    {
        String t;
        if (!Stuff.isBlank(title, true))
        {
            t = title + " " + lastName;
        }
        else if (!Stuff.isBlank(firstName, true))
        {
            t = firstName + " " + lastName;
        }
        else
        {
            t = lastName;
        }

        // A suffix that starts with a space is appended as is; any other suffix gets a comma
        // separator. For example, suffix S turns "T L" into "T L, S".
        if (!Stuff.isBlank(suffix, true))
        {
            if (!suffix.startsWith(" "))
            {
                t += ", ";
            }
            t += suffix;
        }

        return t.trim();
    }



    /**
     * Puts the title in front of the first and last name. Collapsing runs of spaces at the end
     * removes the gap left by an empty first name.
     */
    public String getFormalName()
    {
        String t;
        t = firstName + " " + lastName;

        if (!Stuff.isBlank(title, true))
        {
            t = title + " " + t;
        }

        if (!Stuff.isBlank(this.suffix, true))
        {
            if (!suffix.startsWith(" "))
            {
                t += ", ";
            }

            t += suffix;
        }

        return t.trim().replaceAll(" +", " ");
    }



    /**
     * Builds the name with the last name first. Title T and first name F give "L, T F"; with no
     * title the result is "L, F". The comma after the last name is added only once.
     */
    public String getSurnameLong()
    {
        String t = lastName;

        if (!Stuff.isBlank(title, true))
        {
            t += ", " + title;
        }

        if (!Stuff.isBlank(firstName, true))
        {
            if (Stuff.isBlank(title, true))
            {
                t += ",";
            }
            t += " " + firstName;
        }

        if (!Stuff.isBlank(suffix, true))
        {
            if (!suffix.startsWith(" "))
            {
                t += ", ";
            }
            t += suffix;
        }

        return t.trim().replaceAll(" +", " ");
    }


    /**
     * Unlike the other builders, this one ignores title and suffix. It only checks for an empty
     * first name, not a blank one.
     */
    public String getFirstLastName()
    {
        StringBuilder b = new StringBuilder();
        if (!Stuff.isEmpty(firstName))
        {
            b.append(firstName).append(" ");
        }
        b.append(lastName);
        return b.toString();
    }


    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof PersonData))
        {
            return false;
        }

        // An instance without an id equals only itself, so two unsaved instances never match each
        // other.
        if (this.id == null)
        {
            return false;
        }

        final PersonData person = (PersonData) o;

        if (!this.id.equals(person.id))
        {
            return false;
        }

        return true;
    }


    @Override
    public int hashCode()
    {
        return (this.id != null ? this.id.hashCode() : 0);
    }


    /**
     * Extra names are addressed starting from 1, so index 1 returns the first array element. An
     * index out of range, or no array at all, gives null.
     */
    public String getNameAt(int ind)
    {
        if (extraNames == null || ind < 1 || ind > extraNames.length)
        {
            return null;
        }
        return extraNames[ind - 1];
    }


    public PersonData copyWithFaculty(Area2 f)
    {
        return copy(f, false);
    }


    private PersonData copy(Area2 f, boolean copyId)
    {
        String[] names = null;
        // A null faculty argument keeps the current faculty.
        if (f == null)
        {
            f = faculty;
        }

        // The array is copied so that the new instance does not share it with this one.
        if (extraNames != null)
        {
            names = Arrays.copyOf(extraNames, extraNames.length);
        }

        PersonData ret = new PersonData(email, lastName, firstName, gender, code, active,
                visible, f, academicTitleSuffix, title, suffix, language, names, note);
        if (copyId)
        {
            ret.id = id;
        }

        return ret;
    }
}
