/*
 * Date helpers built around an eight-digit internal date string (year, month, day) and format
 * patterns with the placeholders TT for day, MM for month and JJJJ or JJ for year. Conversions
 * between Date and LocalDate use the system default time zone, and the month and day differences
 * delegate to LocalDate.until. parseFormattedDate reads input laid out by such a pattern into the
 * internal string, and formatDate and formatInternalDate go the other way. minimizeDateFormat
 * fixes the digits two dates share, and validateDateFormat checks a pattern's placeholders.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hilfsmethoden fuer Datumsberechnungen und Datumsformate.
 */
public class DateUtils2 {
    private static final Logger logger = Logger.getLogger(DateUtils2.class.getName());

    @NotNull
    public static LocalDate toLocalDate(@NotNull Date d) {
        // The instant is read in the system default zone, so one Date can map to different days on
        // machines in different zones.
        return LocalDate.ofInstant(d.toInstant(), ZoneId.systemDefault());
    }

    @NotNull
    public static Date toDate(@NotNull LocalDate d) {
        // java.sql.Date.valueOf gives midnight of that day in the default zone; copying its
        // milliseconds returns a plain java.util.Date.
        return new Date(java.sql.Date.valueOf(d).getTime());
    }

    /**
     * Wie viele Monate von <code>startDate</code> bis <code>endDate</code>
     * vergangen sind.
     */
    public static int monthsBetween(@NotNull Date startDate,
                                    @NotNull Date endDate) {
        return monthsBetween(toLocalDate(startDate), toLocalDate(endDate));
    }

    public static int monthsBetween(@NotNull LocalDate startDate,
                                    @NotNull LocalDate endDate) {
        // Counts complete months only and is negative when endDate is earlier; e.g. Jan 31 to Feb
        // 28 gives 0, and Jan 15 to Mar 15 gives 2.
        return (int) (startDate.until(endDate, ChronoUnit.MONTHS));
    }

    /**
     * Same as {@link #daysBetween(Date, Date)}.
     */
    public static int dateDiff(@NotNull Date startDate, @NotNull Date endDate) {
        return daysBetween(startDate, endDate);
    }

    /**
     * Wie viele Tage von <code>startDate</code> bis <code>endDate</code>
     * vergangen sind.
     */
    public static int daysBetween(@NotNull Date startDate, @NotNull Date endDate) {
        return daysBetween(toLocalDate(startDate), toLocalDate(endDate));
    }

    public static int daysBetween(@NotNull LocalDate startDate, @NotNull LocalDate endDate) {
        // Negative when endDate lies before startDate; e.g. Mar 1 to Mar 3 gives 2.
        return (int) (startDate.until(endDate, ChronoUnit.DAYS));
    }

    /**
     * Wandelt einen im uebergebenen Format formatierten Datumsstring in ein
     * internes Datum (JJJJMMTT) um.
     *
     * @throws IllegalStateException wenn die Eingabewerte nicht dem gewuenschten
     *                               Format entsprechen. Z.B. weil die Eingabelaenge nicht passt.
     */
    public static String parseFormattedDate(String value,
                                            @NonNls String format, String minDate) {
        // Value and format are compared position by position, so "01.02.24" fits "TT.MM.JJ" but
        // not "TT.MM.JJJJ".
        if (value.length() != format.length()) {
            throw new IllegalStateException("getDateForDateFormatString() called with wrong input values");
        }

        // The year of a non-null minDate is read below from positions 6 to 9, hence the fixed
        // length of ten.
        if (minDate != null
                && (minDate.length() != 10 || Stuff.parseGermanDate(minDate) == null)) {
            throw new IllegalStateException(
                    "minDate must be either null, or a german date with strlen=10");
        }

        int day = 0;
        int month = 0;
        int year = 0;

        // Blanks in placeholder positions are skipped. Once a blank follows a nonzero year digit,
        // any further year digit rejects the whole value.
        boolean yearStartedWithBlank = false;

        char[] valueChars = value.toCharArray();
        char[] formatChars = format.toCharArray();

        for (int i = 0; i < format.length(); i++) {
            if (formatChars[i] == 'J' || formatChars[i] == 'M'
                    || formatChars[i] == 'T') {

                if (valueChars[i] == ' ') {
                    if (formatChars[i] == 'J' && year > 0) {
                        yearStartedWithBlank = true;
                    }
                    continue;
                }

                // A non-digit at a placeholder position returns null instead of throwing;
                // positions outside the placeholders, such as separators, are not checked.
                if (valueChars[i] < '0' || valueChars[i] > '9') {
                    return null;
                }
            }

            if (formatChars[i] == 'J') {
                if (yearStartedWithBlank) {
                    return null;
                }
                // Digits accumulate from left to right; e.g. year digits 2, 0, 2, 4 give 2024.
                year = year * 10 + (valueChars[i] - '0');

            } else if (formatChars[i] == 'M') {
                month = month * 10 + (valueChars[i] - '0');

            } else if (formatChars[i] == 'T') {
                day = day * 10 + (valueChars[i] - '0');
            }
        }

        // Formats without a day use the first of the month.
        if (!format.contains("TT")) {
            day = 1;
        }

        if (!format.contains("JJJJ")) {
            if (minDate == null) {
                throw new IllegalStateException(
                        "minDate must not be null for a date format with 2-digit year JJ");
            }

            int minYear;
            try {
                minYear = Integer.parseInt(minDate.substring(6, 10));
            } catch (NumberFormatException e) {
                throw new IllegalStateException("minDate is not a valid german date string");
            }

            // A two-digit year is placed in minDate's century, or in the next one when it is below
            // minDate's last two digits. Example: with minYear 1950, 49 becomes 2049 and 51
            // becomes 1951.
            if (year < (minYear % 100)) {
                year += (((minYear / 100)) + 1) * 100;
            } else {
                year += (minYear / 100) * 100;
            }
        }

        // A zero part means blank or missing digits. A year of 00 with minYear 1950 has already
        // become 2000 here, so it passes.
        if (day == 0 || month == 0 || year == 0) {
            return null;
        }

        // Month and day are not range-checked here; an impossible combination is rejected only
        // when Stuff.parseInternalDate returns null for it.
        String internaldate = String.format("%04d%02d%02d", year, month, day);

        Date d = Stuff.parseInternalDate(internaldate);
        Date minDateDate = Stuff.parseGermanDate(minDate);

        // Wenn Datum ungueltig ist oder vor kleinsmoeglichem Datum liegt
        if (d == null || (minDate != null
                && (minDateDate == null || (d.compareTo(minDateDate) < 0)))) {
            return null;
        }

        return internaldate;
    }

    /**
     * Erzeugt einen Datumsstring in der uebergebenen Formatierung.
     * <p>
     * Besondere Werte:
     * <li>TT = Tag (2 stellig)</li>
     * <li>MM = Monat (2 stellig)</li>
     * <li>JJJJ = Jahr (4 stellig)</li>
     * <li>JJ = Jahr (2 stellig)</li>
     */
    public static String formatDate(@NonNls String dateFormat, Date date) {
        // Goes through the internal string, so the placeholder rules of formatInternalDate apply.
        return formatInternalDate(dateFormat, Stuff.toInternalDate(date));
    }

    /**
     * Siehe {@link #formatDate(String, Date)}
     */
    public static String formatDate(@NonNls String dateFormat, LocalDate date) {
        // Passes through a Date at midnight in the default zone before formatting.
        return formatInternalDate(dateFormat, Stuff.toInternalDate(toDate(date)));
    }

    /**
     * Formatiert ein internes Datum (JJJJMMTT) in der uebergebenen Formatierung.
     */
    public static String formatInternalDate(@NonNls String dateFormat, @NonNls String internal) {
        // A blank format or date gives an empty string. Otherwise the internal string must come
        // back unchanged from Stuff, so a string that does not round-trip raises
        // IllegalArgumentException.
        if (Stuff.isBlank(dateFormat, true)
                || Stuff.isBlank(internal, true)) {
            return "";
        } else {
            Date d = Stuff.parseInternalDate(internal);
            if (d == null || !Stuff.toInternalDate(d).equals(internal)) {
                throw new IllegalArgumentException(
                        "parameter internalDate must be a valid date in format YYYYMMDD");
            }
        }

        // Example: "TT.MM.JJJJ" with "20240315" gives "15.03.2024", and "TT.MM.JJ" gives
        // "15.03.24". JJJJ is replaced first when present, so that its inner JJ is not cut.
        String result = dateFormat.replace("MM", internal.substring(4, 6))
                .replace("TT", internal.substring(6, 8));

        if (result.contains("JJJJ")) {
            result = result.replace("JJJJ", internal.substring(0, 4));
        } else {
            result = result.replace("JJ", internal.substring(2, 4));
        }

        return result;
    }

    /**
     * Vereinfacht das Datumsformat fuer einen Zeitraum: Stellen, die bei beiden
     * Daten gleich sind, werden fest in das Format eingesetzt.
     * <p>
     * Ist eines der Daten null, wird das Format unveraendert zurueckgegeben.
     */
    public static String minimizeDateFormat(Date date1, Date date2,
                                            String dateFormat) {
        if (date1 == null || date2 == null) {
            return dateFormat;
        }

        // The date text is read as day at indexes 0 and 1, month at 3 and 4, and year at 6 to 9.
        int delimiter = 10;
        String strDate1 = Stuff.toGermanDate(date1);
        String strDate2 = Stuff.toGermanDate(date2);

        char[] dateChars1 = strDate1.toCharArray();
        char[] dateChars2 = strDate2.toCharArray();

        /*
         * Zeitraum auf Gleichheit ueberpruefen. Jahre sind ab 6 wichtig.
         */
        String jahr = "";
        // Collects the leading year digits both dates share and stops at the first difference; the
        // rest is padded with J, so 2023 and 2024 give "202J".
        for (int i = 6; i < delimiter; i++) {
            if (dateChars1[i] != dateChars2[i]) {
                break;

            } else {
                jahr += dateChars2[i];
            }
        }

        /*
         * Wenn Jahr nicht gleich, dann alle Stellen darstellen.
         */
        for (int i = jahr.length(); i < 4; i++) {
            jahr += "J";
        }

        /*
         * Checken, ob Monate gleich sind. Im schlimmsten Fall: Januar=1 und
         * Dezember=12.
         */
        String monat = "MM";
        String tag = "TT";

        // Months are compared only when the whole year matches, and days only when the month is
        // fully fixed. A shared tens digit alone gives e.g. "1M" for October and November.
        if (!jahr.contains("J")) {
            if (dateChars1[3] == dateChars2[3]) {
                if (dateChars1[4] == dateChars2[4]) {
                    monat = strDate1.substring(3, 5);
                } else {
                    monat = dateChars1[3] + "M";
                }
            }

            /*
             * Checken, ob Tage gleich sind. Im schlimmsten Fall: 1 und 31.
             */
            if (!monat.contains("M")) {
                if (dateChars1[0] == dateChars2[0]) {
                    if (dateChars1[1] == dateChars2[1]) {
                        tag = strDate1.substring(0, 2);
                    } else {
                        tag = dateChars1[0] + "T";
                    }
                }
            }
        }

        // Example: 01.03.2024 and 15.03.2024 with "TT.MM.JJJJ" give "TT.03.2024". For JJ formats
        // only the last two year characters are used, so "202J" becomes "2J".
        String result = dateFormat.replaceAll("TT", tag).replaceAll("MM", monat);

        if (dateFormat.contains("JJJJ")) {
            result = result.replaceAll("JJJJ", jahr);
        } else if (dateFormat.contains("JJ")) {
            result = result.replaceAll("JJ", jahr.substring(2));
        }

        return result;
    }

    public static boolean isValidDateFormat(String dateFormat) {
        if (dateFormat == null) {
            return false;
        }

        // Year and month placeholders are required and "#" and "§" are refused; a day placeholder
        // is optional.
        return dateFormat.contains("JJ")
                && dateFormat.contains("MM")
                && !dateFormat.contains("#")
                && !dateFormat.contains("§");
    }

    /**
     * Used by randomDate as the lower limit when min is null, paired with getMaxDate for the upper
     * one.
     */
    public static LocalDate getMinDate() {
        return LocalDate.of(1, 1, 1);
    }

    public static LocalDate getMaxDate() {
        return LocalDate.of(9999, 12, 31);
    }

    /**
     * Validiert ein Datumsformat und liefert eine Fehlermeldung, oder null,
     * wenn das Format gueltig ist.
     */
    public static String validateDateFormat(String format) {
        // The checks run in order, and the message of the first one that fails is returned.
        if (Stuff.isBlank(format, true)) {
            return "Das Datumsformat darf nicht leer sein.";
        }

        //Pruefen, ob das Datumsformat allgemein korrekt ist
        if (!format.matches("^[TMJ./-]*$")) {
            return "Es sind nur die Buchstaben T, M und J sowie die Sonderzeichen Punkt, Schrägstrich und Minus erlaubt.";
        }

        //Pruefen, ob jede Platzhalterart nur einmal verwendet wird
        String rest = format .replaceFirst("TT", "")
                .replaceFirst("MM", "")
                .replaceFirst("JJ(JJ)?", "");

        // One TT, one MM and one JJ or JJJJ were removed above; any letter left means an unpaired
        // or repeated placeholder, e.g. "TT.MM.JJJ" leaves "J".
        if (rest.matches(".*[TMJ].*")) {
            return "TT,MM,JJ(JJ) müssen immer paarweise eingegeben werden und dürfen jeweils nur einmal auftauchen.";
        }

        //Pruefen, ob alle pflichtfelder vorhanden sind
        boolean day = format.contains("TT");
        boolean month = format.contains("MM");
        boolean yearsmall = format.contains("JJ");

        // Since the second condition covers the first, the result depends only on year and month
        // being present.
        if ((yearsmall && month && day)  //3 platzhalter
                || (yearsmall && month)) {
            return null;
        } else {
            return "Falsche Platzhalter im Datumsformat";
        }
    }


    public static Date randomDate(Date min, Date max) {
        LocalDate dmin = (min != null) ? toLocalDate(min) : getMinDate();
        LocalDate dmax = (max != null) ? toLocalDate(max) : getMaxDate();
        // The offset in days runs from 0 up to the upper bound handed to RandomUtil.randomBetween,
        // which is one more than the day count; with both limits null the range spans 0001-01-01
        // to 9999-12-31.
        return toDate(dmin.plus(RandomUtil.randomBetween(0, 1 + daysBetween(dmin, dmax)), ChronoUnit.DAYS));
    }

    @Nullable
    public static Date parseDate(String format, String input) {
        // T becomes the SimpleDateFormat day letter and J the year letter, and M already means
        // month in both, so "TT.MM.JJJJ" becomes "dd.MM.yyyy". Unparsable input logs a warning and
        // returns null.
        String pattern = format.replaceAll("T", "d").replaceAll("J", "y");
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            return sdf.parse(input);
        } catch (ParseException e) {
            logger.warning("Unbekanntes Datumsformat: " + format + " (" + pattern + ")" + e.getMessage());
            return null;
        }
    }

}
