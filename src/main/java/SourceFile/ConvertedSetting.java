/*
 * Stores a typed value as text, with a parser for reading and a formatter that also turns the
 * supplied default object into the default text. The function passed as formatUsage supplies the
 * help text for each evaluation.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.function.BiFunction;
import java.util.function.Function;

public class ConvertedSetting<T> extends Setting2 {

    /**
     * Returns the help text that formatUsage hands out.
     */
    private final Function<Evaluation, String> defaultValueFunction;
    private final BiFunction<String, Evaluation,T> parser;
    private final Function<T, String> formatter;

    public ConvertedSetting(String name, String key, String modus, Function<Evaluation, String> formatUsage, BiFunction<String, Evaluation,T> parser, Function<T, String> formatter, BiFunction<Evaluation, Language, T> valueSupplier, RowCondition c) {
        super(name, key, null, compose(valueSupplier, formatter), ParamType.OBJECT, "", null, c, false, false, false, false);
        this.defaultValueFunction = formatUsage;
        this.parser = parser;
        this.formatter = formatter;
    }

    private static <O> DefaultValueProvider compose(BiFunction<Evaluation, Language, O> valueSupplier, Function<O, String> formatter) {
        // The default text is the formatter applied to the supplied object; a supplier returning 3
        // with String::valueOf gives "3".
        return (e, l) -> formatter.apply(valueSupplier.apply(e, l));
    }

    /**
     * Same as {@link #getValue81(TextStore)}: the stored value, parsed.
     */
    public T get(TextStore params) {
        return getValue81(params);
    }

    public T getValue81(TextStore params) {
        // The raw stored text and the store's evaluation go to the parser on every call, and its
        // result is returned without caching.
        return  parser.apply(readValue(params), params.getEvaluation());
    }

    @Override
    public String formatUsage(Evaluation evaluation) {
        return defaultValueFunction.apply(evaluation);
    }
}
