/*
 * Pairs a text with an optional date and provides ordering, equality and formatting for such
 * pairs. Ordering goes by date first, with null dates before all others, then by collated text,
 * with null texts first. Equality also requires equal dates and collated-equal texts. toString
 * puts the formatted date, short or long, into a {0} placeholder in the text.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.text.MessageFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * Verbindet einen Text mit einem optionalen Datum
 */
public class DatedMessage implements Comparable {
    Date date;
    String text;
    /**
     * Selects formatShortDate instead of formatDate in toString.
     */
    private final boolean shortDate;

    public DatedMessage(Date date, String text, boolean shortDate) {
        this.date = date;
        this.text = text;
        this.shortDate = shortDate;
    }

    /**
     * Example: a message without a date sorts before one dated today. Two messages with equal
     * dates compare by text, so a null text comes before 'A'.
     */
    public int compareMessage(@NotNull DatedMessage otherMessage) {
        if (date == null && otherMessage.date == null) {
            // Der Rest wird danach verglichen
            if (text == null) {
                if (otherMessage.text == null) {
                    return 0;
                }
                else {
                    return -1;
                }
            }
            if (otherMessage.text == null) {
                return 1;
            }
            return Messages.compareCollated(text, otherMessage.text);
        }
        if (date == null) {
            return -1;
        }
        if (otherMessage.date == null) {
            return 1;
        }

        int dateCompare = date.compareTo(otherMessage.date);
        if (dateCompare == 0) {
            // Der Rest wird danach verglichen
            if (text == null) {
                if (otherMessage.text == null) {
                    return 0;
                }
                else {
                    return -1;
                }
            }
            if (otherMessage.text == null) {
                return 1;
            }
            return Messages.compareCollated(text, otherMessage.text);
        }
        else {
            return dateCompare;
        }
    }

    @Override
    public String toString() {
        // Texts without {0} are returned unchanged, so MessageFormat's quote handling only applies
        // to texts that carry the placeholder.
        if (!text.contains("{0}")) {
            return text;
        }
        // Das formatierte Datum wird für den Platzhalter {0} eingesetzt
        String d = "";
        // A null date fills the placeholder with an empty string.
        if (date != null) {
            if (shortDate) {
                d = Stuff.formatShortDate(date);
            }
            else {
                d = Stuff.formatDate(date);
            }
        }
        return MessageFormat.format(text, d);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DatedMessage that = (DatedMessage) o;

        // Dates must both be null or be equal, and texts must match by collated comparison.
        return !(date != null ? !date.equals(that.date) : that.date != null) && Messages
                .equalsCollated(text, that.text);
    }

    @Override
    public int hashCode() {
        int result = (date != null ? date.hashCode() : 0);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        return result;
    }

    @Override
    public int compareTo(@NotNull Object o) {
        // Casts to DatedMessage, so comparing with any other type throws ClassCastException.
        return compareMessage((DatedMessage) o);
    }
}
