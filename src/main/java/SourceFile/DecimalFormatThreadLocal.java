package SourceFile;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.jetbrains.annotations.NonNls;

/**
 * Thread-local {@link DecimalFormat}, since {@link DecimalFormat} is not thread safe.
 * Each thread gets its own instance on first access.
 */
public class DecimalFormatThreadLocal extends ThreadLocal {
    /**
     * Pattern for the {@link DecimalFormat}.
     */
    @NonNls
    private final String pattern;

    /**
     * Optional symbols for the {@link DecimalFormat}, may be null.
     */
    private final DecimalFormatSymbols symbols;

    /**
     * @param decimalFormatPatternForInstances Pattern which should be given to the {@link DecimalFormat} constructor.
     */
    public DecimalFormatThreadLocal(final String decimalFormatPatternForInstances) {
        // A null symbols value means the DecimalFormat uses the default locale's symbols.
        this(decimalFormatPatternForInstances, null);
    }

    public DecimalFormatThreadLocal(
            @NonNls final String pattern,
            final DecimalFormatSymbols symbols
    ) {
        this.pattern = pattern;
        this.symbols = symbols;
    }

    /**
     * Creates a new {@link DecimalFormat} that rounds half up.
     *
     * @return The {@link DecimalFormat}
     */
    protected DecimalFormat createFormat() {
        DecimalFormat format;

        if (symbols != null) {
            format = new DecimalFormat(pattern, symbols);
        } else {
            format = new DecimalFormat(pattern);
        }

        // DecimalFormat rounds HALF_EVEN by default; with HALF_UP, 2.5 under pattern "0" gives 3,
        // not 2.
        format.setRoundingMode(RoundingMode.HALF_UP);

        return format;
    }

    @Override
    protected Object initialValue() {
        return createFormat();
    }
}
