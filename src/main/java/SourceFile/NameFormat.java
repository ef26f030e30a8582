package SourceFile;

import java.util.function.Function;

/**
 * Selects one of the PersonData name builders. format applies the chosen method to a PersonData;
 * for example, VORNAME_NACHNAME uses getFirstLastName.
 */
public enum NameFormat
{
    DEFAULT(PersonData::getDisplayName),
    VORNAME_NACHNAME(PersonData::getFirstLastName),
    NACHNAME_VOLL(PersonData::getSurnameLong),
    VOLL(PersonData::getFormalName);

    private final Function<PersonData, String> formatter;


    NameFormat(Function<PersonData, String> formatter)
    {
        this.formatter = formatter;
    }


    String format(PersonData pd)
    {
        return formatter.apply(pd);
    }
}
