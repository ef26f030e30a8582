/*
 * Replaces __key__ placeholders in text with the formatted values of a subclass's variables, and
 * reads and writes those variables per evaluation. Subclasses supply the variable list, each
 * variable's value, the on/off toggle and a styling evaluation, and this class builds the shared
 * steps on top of them. Most writes go through EvalResolver.resolveEval first, and the setters
 * report whether anything changed. Turning the toggle on first copies the current value of every
 * variable into any empty default-language slot, so that variable's default language is filled
 * before the toggle flips.
 */
package SourceFile;

import de.talvano.common.Language;

import java.awt.Color;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.apache.commons.text.StrBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for a toggle and its variables, which are substituted into text as __key__ placeholders.
 *
 */
public abstract class AbstractTemplateVariables extends BaseParamGroup {
	private static final Logger LOG = Logger.getLogger(AbstractTemplateVariables.class.getName());

	/**
	 * The formatter is chosen by exact runtime class through getClass, so a subclass of one of
	 * these keys falls back to Objects::toString. A ColorSetting value "ff0000" becomes "#ff0000".
	 */
	private static final Map<Class<? extends Setting2>, Function<String, String>> FORMATTERS = Map.of(
		TextSetting2.class, Function.identity(),
		ColorSetting.class, AbstractTemplateVariables::toCssColor,
		StringSetting2.class, String::valueOf
	);

	/**
	 * Each variable is replaced in the order getVariables returns them. If a value contains
	 * another variable's placeholder text and that variable comes later, the placeholder is
	 * replaced too. The elapsed milliseconds are logged at FINE.
	 */
	protected String replaceVars(Evaluation eval, String source) {
		long start = System.currentTimeMillis();

		StrBuilder builder = new StrBuilder(source);
		getVariables().forEach(variable -> builder.replaceAll(
			placeholder(variable),
			formatVariable(eval, variable)));

		long end = System.currentTimeMillis();
		LOG.log(Level.FINE, "replaceVars=" + (end - start));

		return builder.build();
	}

	/**
	 * Formats the value exactly as it is substituted into text, so formatValue and replaceVars
	 * always agree.
	 */
	private String formatVariable(Evaluation eval, Setting2 parameter) {
		return FORMATTERS
			.getOrDefault(parameter.getClass(), Objects::toString)
			.apply(getValue(parameter, eval));
	}

	public abstract String getValue(Setting2 param, @Nullable Evaluation eval);

	/**
	 * The value of a variable as it is put into the text, see {@link #replaceVars(Evaluation, String)}.
	 */
	public String formatValue(Setting2 parameter, Evaluation eval) {
		return formatVariable(eval, parameter);
	}

	/**
	 * A short key "bg" gives the placeholder "__bg__".
	 */
	protected String placeholder(@NotNull Setting2 parameter) {
		return String.format("__%s__", parameter.getShortKey());
	}

	/**
	 * Reads and writes the resolved evaluation and writes only when the new string differs from
	 * the stored object. It returns true only when a write happened.
	 */
	public boolean setTextIfChanged(@NotNull AbstractSetting variable, Evaluation eval, String value) {
		Evaluation targetEval = EvalResolver.resolveEval(eval);
		Object current = variable.readValue(targetEval);
		if (Objects.equals(value, current)) {
			return false;
		}

		variable.writeValue(targetEval, value);
		return true;
	}

	public boolean setColorIfChanged(@NotNull ColorSetting variable, Evaluation eval, Color value) {
		Evaluation targetEval = EvalResolver.resolveEval(eval);
		Color current = variable.getColor(targetEval);
		if (Objects.equals(value, current)) {
			return false;
		}

		variable.setColor(targetEval, value);
		return true;
	}

	/**
	 * Checks through getValue and writes the literal "transparent" for the default language. It
	 * returns false when the formatted value is already transparent in any letter case.
	 */
	public boolean setTransparent(ColorSetting variable, Evaluation eval) {
		if (isTransparent(variable, eval)) {
			return false;
		}

		variable.setStringValues(EvalResolver.resolveEval(eval), 0, Map.of(Language.getDefaultLanguage(), "transparent"));
		return true;
	}

	public boolean isTransparent(ColorSetting variable, Evaluation eval) {
		return "transparent".equalsIgnoreCase(toCssColor(getValue(variable, eval)));
	}

	public String getColor(ColorSetting variable, Evaluation eval) {
		return toCssColor(getValue(variable, eval));
	}

	/**
	 * "TRANSPARENT" gives "transparent", and "00ff00" gives "#00ff00".
	 */
	private static String toCssColor(@Nullable String hexColor) {
		if ("transparent".equalsIgnoreCase(hexColor)) {
			return "transparent";
		}

		return '#' + hexColor;
	}

	protected abstract YesNoSetting2 getToggle();

	public final boolean isEnabled(Evaluation eval) {
		return getToggle().getBoolean(EvalResolver.resolveEval(eval));
	}

	/**
	 * Returns false and writes nothing when the toggle already holds the requested state.
	 */
	public final boolean setEnabled(Evaluation eval, boolean value) {
		Evaluation targetEval = EvalResolver.resolveEval(eval);
		if (getToggle().getBoolean(targetEval) == value) {
			return false;
		}

		// when switching on, fill in default-language values that are still missing
		if (value) {
			// Fallbacks are written before the toggle is set. If applyFallbacks throws, the toggle
			// stays off, though variables handled before the failing one keep their new values.
			applyFallbacks(eval);
		}
		getToggle().setBoolean(targetEval, value);
		return true;
	}

	/**
	 * Skips any variable that already has a default-language value. For the rest, it stores
	 * getValue for the unresolved eval as the default-language value, and a null value throws
	 * NullPointerException naming the key.
	 */
	private void applyFallbacks(Evaluation eval) {
		Evaluation targetEval = EvalResolver.resolveEval(eval);
		Language defaultLanguage = Language.getDefaultLanguage();
		for (Setting2 parameter : getVariables()) {
			String value = parameter.getStringValues3(targetEval).get(defaultLanguage);
			if (value != null) {
				continue;		// value already set
			}

			String current = getValue(parameter, eval);
			Objects.requireNonNull(current, "no fallback value found for " + parameter.getKey());
			parameter.setStringValues(targetEval, 0, Map.of(defaultLanguage, current));
		}
	}

	/**
	 * Reads from the subclass's styling evaluation and writes to the resolved evaluation. Every
	 * listed variable is overwritten, even when it already holds a value.
	 */
	public void applyValues(Evaluation eval, Collection<Setting2> variables) {
		Evaluation stylingEval = resolveTarget(eval);
		Evaluation targetEval = EvalResolver.resolveEval(eval);

		for (Setting2 parameter : variables) {
			String value = getValue(parameter, stylingEval);
			parameter.setStringValues(targetEval, 0, Map.of(Language.getDefaultLanguage(), value));
		}
	}

	public void applyAll(Evaluation targetEval) {
		applyValues(targetEval, getVariables());
	}

	protected abstract Collection<Setting2> getVariables();

	protected abstract Evaluation resolveTarget(Evaluation eval);

	/**
	 * The name is resolved through WebStylesQuestor's class loader, relative to that class's
	 * package unless it starts with "/". A missing resource or a read error is reported and yields
	 * "".
	 */
	protected static String loadResource(String resourceName) {
		try (InputStream in = WebStylesQuestor.class.getResourceAsStream(resourceName)) {
			if (in == null) {
				throw new FileNotFoundException();
			}

			return IOUtils.toString(in, StandardCharsets.UTF_8);
		} catch (IOException e) {
			ErrorReporter.report("Ressource: " + resourceName, e, false, null, WebStylesQuestor.class);
			return "";
		}
	}
}
