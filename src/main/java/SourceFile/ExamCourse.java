/*
 * Defines a fixed set of point intervals. Each interval stores its step as an integer count of
 * thousandths (1000 = one point), so step arithmetic on stored values stays exact. Values are
 * converted between doubles and thousandths, snapped to a step with roundTo, floorTo or ceilTo,
 * checked for being multiples, and formatted with a number of decimals that fits the step.
 * valuesFor filters the constants by mode and keeps one shared cached array, guarded by the class
 * lock.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public enum ExamCourse implements DbEnum {

    /**
     * Each constant carries a database id, a localized label fetched once when the enum is loaded,
     * and its step size in thousandths.
     */
    ONE("one", Messages.getString("exameditor.pointsinterval.one", new Object[0]), 1000),
    HALF("half", Messages.getString("exameditor.pointsinterval.half", new Object[0]), 500),
    QUARTER("quarter", Messages.getString("exameditor.pointsinterval.quarter", new Object[0]), 250),
    EIGHTH("eighth", Messages.getString("exameditor.pointsinterval.eighth", new Object[0]), 125),
    TENTH("tenth", Messages.getString("exameditor.pointsinterval.tenth", new Object[0]), 100),
    HUNDREDTH("hundredth", Messages.getString("exameditor.pointsinterval.hundredth", new Object[0]), 10);


    /**
     * Last array returned by valuesFor and the mode it was built for; both are read and written
     * only inside the synchronized valuesFor.
     */
    private static ExamCourse[] cache;
    private static ParamMode2 cacheMode;

    private final String dbId;
    public final String displayName;

    /**
     * Step size in thousandths of a point, e.g. 250 for a quarter point; every rounding and
     * multiple check divides by it.
     */
    public final int thousandths;

    ExamCourse(String dbId, String displayName, int thousandths) {
        this.dbId = dbId;
        this.displayName = displayName;
        this.thousandths = thousandths;
    }

    /**
     * Inverse of doubleToThousandths: 1250 gives 1.25. The argument must not be null, since it is
     * unboxed.
     */
    public static double thousandthsToDouble(Integer pMinus) {
        return ((double) pMinus) / 1000;
    }

    /**
     * Scales by 1000 and rounds half up to the nearest thousandth, e.g. 2.3456 gives 2346; the
     * long from Math.round is narrowed to int.
     */
    public static int doubleToThousandths(double v) {
        return (int) Math.round(v * 1000);
    }

    public String toString() {
        return displayName;
    }

    /**
     * HUNDREDTH is only offered in IMS mode. The array is built on the first call, rebuilt when the
     * mode changes, and otherwise reused.
     */
    public static synchronized ExamCourse[] valuesFor(ParamMode2 mode) {
        // Rebuilds when no array exists yet or the requested mode differs from the cached one, so
        // alternating modes rebuild on every call; until then the same array instance is handed to
        // every caller.
        if (cache == null || cacheMode != mode) {
            List<ExamCourse> list = new ArrayList<>();
            for (ExamCourse dpi : values()) {
                // Keeps HUNDREDTH only in IMS mode, so any other mode yields five of the six
                // constants.
                if (mode == ParamMode2.IMS || dpi != HUNDREDTH) {
                    list.add(dpi);
                }
            }

            cache = list.toArray(new ExamCourse[list.size()]);
            cacheMode = mode;

        }
        return cache;
    }

    public double getValue() {
        return ((double) thousandths) / 1000;
    }

    public int getThousandths() {
        return thousandths;
    }

    /**
     * Decimals needed to show one step exactly: 1.0 needs 0, 0.5 and 0.1 need 1, 0.25 and 0.01
     * need 2, 0.125 needs 3.
     */
    public int getDecimalPlaces() {
        if (this == ONE) {
            return 0;
        } else if (this == QUARTER || this == HUNDREDTH) {
            return 2;
        } else if (this == EIGHTH) {
            return 3;
        } else {
            return 1;
        }
    }

    public String enumName() {
        return super.toString();
    }

    /**
     * The value is in thousandths; it is divided by the step, rounded to a whole number of steps
     * and scaled back. With HALF, 1300 gives 2.6 steps, rounded to 3, so 1500; floorTo gives 1000
     * and ceilTo 1500.
     */
    public int roundTo(double value) {
        return (int) Math.round(value / thousandths) * thousandths;
    }

    public int floorTo(double value) {
        return (int) Math.floor(value / thousandths) * thousandths;
    }

    public int ceilTo(double value) {
        return (int) Math.ceil(value / thousandths) * thousandths;
    }

    /**
     * Each list starts with ONE. Every interval except HUNDREDTH includes itself, while
     * HUNDREDTH's list is ONE, HALF, TENTH and QUARTER. Arrays.asList returns a fixed-size list.
     */
    public Collection<ExamCourse> getCompatibleIntervals() {

        if (this == ONE) {
            return Arrays.asList(new ExamCourse[]{ONE});
        } else if (this == HALF) {
            return Arrays.asList(new ExamCourse[]{ONE, HALF});
        } else if (this == QUARTER) {
            return Arrays.asList(new ExamCourse[]{ONE, HALF, QUARTER});
        } else if (this == TENTH) {
            return Arrays.asList(new ExamCourse[]{ONE, HALF, TENTH});
        } else if (this == HUNDREDTH) {
            return Arrays.asList(new ExamCourse[]{ONE, HALF, TENTH, QUARTER});
        } else if (this == EIGHTH) {
            return Arrays.asList(new ExamCourse[]{ONE, HALF, QUARTER, EIGHTH});
        } else
            throw new IllegalArgumentException();

    }

    /**
     * format value to a string
     *
     * @param value thousandths
     * @return string to show value
     */
    public String format(int value) {
        // Divides the thousandths by 1000 and passes this interval's decimal count, e.g. QUARTER
        // hands 1.75 and 2 to Stuff.formatDecimal for 1750.
        return (Stuff.formatDecimal(((double) value) / 1000, getDecimalPlaces()));
    }

    public static String formatThousandths(int value) {
        return Stuff.formatNumber(((double) value) / 1000);
    }

    /**
     * Finds the constant whose step equals the argument; any unmatched value, such as 300, falls
     * back to ONE instead of failing.
     */
    public static ExamCourse fromThousandths(int thousandths) {
        for (ExamCourse ec: values()) {
            if (ec.getThousandths() == thousandths) {
                return ec;
            }
        }
        return ONE;
    }

    /**
     * check if pValue is multiple of this interval value
     *
     * @param pValue number to compare for
     * @return if pValue is multiple of this interval
     */
    public boolean isMultipleOf(double pValue) {
        // Converts to thousandths first so the modulo works on integers: with QUARTER, 1.75 gives
        // 1750 % 250 = 0, true, and 1.3 gives 1300 % 250 = 50, false.
        return doubleToThousandths(pValue) % thousandths == 0;
    }

    /**
     * Takes a value already in thousandths, so no rounding happens.
     */
    public boolean isMultipleOfInt(int pValue) {
        return pValue % thousandths == 0;
    }

    @Override
    public @NotNull String getDbId() {
        return dbId;
    }

    @Override
    public @NotNull String getDisplayName() {
        return displayName;
    }
}
