/*
 * Holds the stored values and display labels of a selection parameter. They come from parallel
 * arrays, from an enum's Identifiable constants, from bare values, or from a ValuesSupplier that
 * is asked on every call. fromString turns an input into an Option that pairs the matching stored
 * value with its label, and otherwise returns the input unchanged.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class BooleanParamType extends ParamType {
    private ValuesSupplier valuesSupplier;
    private String[] values;
    private String[] labels;

    BooleanParamType(ParamKind kind, String[] dbValues, String[] labels) {
        super(kind);
        // Values and labels are matched by index, so the two arrays must be the same length; if
        // they differ, an IllegalArgumentException is thrown that shows both arrays.
        if (dbValues.length != labels.length) {
            throw new IllegalArgumentException("differing number of i18ns than needed " + Arrays.toString(dbValues) + '/' + Arrays.toString(labels));
        }
        this.values = dbValues;
        this.labels = labels;
    }

    public <T extends Enum<T>&Identifiable> BooleanParamType(Class<T> enum_) {
        this(enum_, null);
    }

    public <T extends Enum<T> & Identifiable> BooleanParamType(Class<T> enum_, Collection<T> unwanted) {
        super(ParamKind.SELECTION_ENUM);

        Enum<T>[] values = enum_.getEnumConstants();
        List<String> dbValues = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // Constants keep their declaration order, and any constant in unwanted is skipped; a null
        // unwanted keeps all of them. For example, three constants with one unwanted give two
        // values and two labels.
        for (Enum<T> item : values) {
            if (unwanted != null && unwanted.contains(item)) {
                continue;
            }
            dbValues.add(((Identifiable) item).getDbId());
            labels.add(((Identifiable) item).getDisplayName());
        }
        this.values = dbValues.toArray(new String[0]);
        this.labels = labels.toArray(new String[0]);
    }

    public BooleanParamType(ValuesSupplier valuesSupplier) {
        super(ParamKind.SELECTION_ENUM);
        this.valuesSupplier = valuesSupplier;
    }

    public BooleanParamType(String... values) {
        super(ParamKind.SELECTION_ENUM);
        // Labels stay null here, so getLabels returns null and fromString returns every input
        // unchanged.
        this.values = values;
    }

    public BooleanParamType(String[] dbValues, String[] labels) {
        super(ParamKind.SELECTION_ENUM);
        if (dbValues.length != labels.length) {
            throw new IllegalArgumentException("differing number of i18ns than needed " + Arrays.toString(dbValues) + '/' + Arrays.toString(labels));
        }
        this.values = dbValues;
        this.labels = labels;
    }

    public String[] getValues() {
        // A supplier, once set, overrides the arrays on each call; getLabels also returns the
        // supplier's values, so labels then equal the values.
        if (valuesSupplier != null) {
            return valuesSupplier.getValues();
        }
        return values;
    }

    public String[] getLabels() {
        if (valuesSupplier != null) {
            return valuesSupplier.getValues();
        }
        return labels;
    }

    /**
     * The texts shown for the stored values, index by index; see {@link #getLabels()}.
     */
    public String[] getOptionTexts() {
        return getLabels();
    }

    @Override
    public Object fromString(String val) {
        String[] dbValues;
        // Reads the fields directly and not the supplier. A type built from a supplier or from
        // bare values therefore returns val as it is.
        if (this.labels == null || (dbValues = this.values) == null) {
            return val;
        }

        // The first collated match wins, and its index picks the label. For example, values
        // {"a","b"} with labels {"A","B"} and val "b" give Option("b","B").
        for (int i = 0; i < dbValues.length; i++) {
            String option = dbValues[i];
            if (Messages.equalsCollated(option, val)) {
                return new Option(option, labels[i]);
            }
        }
        return val;
    }
}
