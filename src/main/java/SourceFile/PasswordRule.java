/*
 * Defines four password character rules, each with a numeric code, a label returned by toString, a
 * compiled character-class pattern and the message returned on failure. User stores the chosen
 * rules as comma-separated codes, reads them back through fromCode, and lists the requirements by
 * validating an empty array, which fails every rule.
 */
package SourceFile;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum PasswordRule
{

    DIGITS(1, "Ziffern", "[0-9]",
            "Das Passwort muss mindestens eine Ziffer enthalten."),
    SPECIAL_CHARS(2, "Sonderzeichen", "[-_+!\"§$%&/=?\\\\~#^°,|@\\.:()\\[\\]<>]",
            "Das Passwort muss mindestens eines der Sonderzeichen -_+!\"§$%&/=?\\~#^°,|@.:()[]<> enthalten."),
    UPPER_CHAR(3, "Großbuchstaben", "[A-Z]",
            "Das Passwort muss mindestens einen Großbuchstaben enthalten."),
    LOWER_CHAR(4, "Kleinbuchstaben", "[a-z]",
            "Das Passwort muss mindestens einen Kleinbuchstaben enthalten.");

    private Pattern pattern;
    private String message;
    int code;
    private String label;

    PasswordRule(int code, String label, String pattern, String message)
    {
        this.code = code;
        this.label = label;
        this.pattern = Pattern.compile(pattern);
        this.message = message;
    }

    /**
     * Validates a password
     * @param pwd a password as char array
     * @return <code>null</code> if the password is valid; an error message otherwise
     */
    public String validate(char[] pwd)
    {
        Matcher matcher = pattern.matcher(String.valueOf(pwd));
        // find succeeds on the first matching character anywhere, so "abc1" satisfies DIGITS; an
        // empty array matches nothing and yields the message.
        return matcher.find() ? null : message;
    }

    @Override
    public String toString()
    {
        return label;
    }

    public static PasswordRule fromCode(int code)
    {
        for (PasswordRule rule : values()) {
            if (rule.code == code)
                return rule;
        }
        // Unknown codes such as 0 or 5 give null, which getPasswordRules skips.
        return null;
    }

}
