/*
 * Only setQuestion creates fields, so it must run first. Before that, getValue returns an empty
 * string, getRange returns null and getErrorMessage asks for input. The editable flag is
 * remembered, so a setEditable call made before setQuestion still applies to the fields it builds.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.Nullable;

/**
 * The answer part of a filter condition on a number question: one field per group of digits of
 * the question's format (each run of "#"), or one field for the whole number when the question
 * has no format. A field holds accepted numbers and ranges such as "1,3-5", or missing-value
 * codes; an empty field accepts any value. The value joins the fields with "/", the form that
 * {@link Strings#matchesRanges} reads.
 */
public class NumberRangesPanel {

	/** A single number or a range "from-to". */
	private static final Pattern RANGE = Pattern.compile("\\d+(\\s*-\\s*\\d+)?");

	private final ValueChangeListener changeListener;

	private final ScrollablePanel panel = new ScrollablePanel(new LC().insetsAll("0").wrapAfter(2));

	private final List<GenericTextField> fields = new ArrayList<>();

	private boolean editable = true;

	public NumberRangesPanel(ValueChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	public JComponent getComponent() {
		return panel;
	}

	/**
	 * Builds the fields for the digit groups of the question's format and fills them from the
	 * given value, or leaves them empty for null.
	 */
	public void setQuestion(NumberItem question, @Nullable String value) {
		panel.removeAll();
		fields.clear();
		List<String> groups = new ArrayList<>();
		String template = question.getLabel(Language.CANONICAL_LANGUAGE);
		if (!Stuff.isEmpty(template, true)) {
			for (String token : Strings.tokenize(template)) {
				if (token.startsWith("#")) {
					groups.add(token);
				}
			}
		}
		// Without digit groups the whole number is one group.
		boolean labelled = groups.size() > 1;
		// Labels appear only for two or more groups, each before its field in the two-column
		// layout. A single group gets one field spanning both columns.
		if (groups.isEmpty()) {
			groups.add(null);
		}
		// The -1 limit keeps trailing empty parts, so "1-3/" yields two values. Values beyond the
		// number of groups are dropped, and fields without a value stay empty.
		String[] values = value == null ? new String[0] : value.split("/", -1);
		for (int i = 0; i < groups.size(); i++) {
			GenericTextField field = GuiFactory.createSizedField(15, changeListener);
			field.setText(i < values.length ? values[i].trim() : "");
			field.setEditable(editable);
			if (labelled) {
				panel.add(GuiFactory.createLabel2(groups.get(i)));
				panel.add(field, new CC().growX());
			} else {
				panel.add(field, new CC().growX().spanX());
			}
			fields.add(field);
		}
		panel.revalidate();
	}

	public void clear() {
		for (GenericTextField field : fields) {
			field.setText("");
		}
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		for (GenericTextField field : fields) {
			field.setEditable(editable);
		}
	}

	/**
	 * @return the ranges of all fields, joined with "/"
	 */
	public String getValue() {
		List<String> parts = new ArrayList<>();
		for (GenericTextField field : fields) {
			parts.add(field.getText().trim());
		}
		// Example: fields "1,3-5" and empty give "1,3-5/". Two empty fields give "/", which is why
		// getRange checks the texts and not this string.
		return String.join("/", parts);
	}

	/**
	 * @return the ranges as {@link #getValue()} gives them, or null while every field is empty
	 */
	public String getRange() {
		for (GenericTextField field : fields) {
			if (!field.getText().trim().isEmpty()) {
				return getValue();
			}
		}
		return null;
	}

	/**
	 * @return null if at least one field is filled and every filled field holds only numbers,
	 *         ranges and missing-value codes, separated by commas; otherwise the error
	 */
	public String getErrorMessage() {
		boolean anyFilled = false;
		for (GenericTextField field : fields) {
			String text = field.getText().trim();
			if (text.isEmpty()) {
				continue;
			}
			anyFilled = true;
			// Splitting with -1 means "1,,2" or "1," leaves an empty part. It fails the pattern
			// and is an error unless MissingValueCodes accepts it.
			for (String part : text.split(",", -1)) {
				String range = part.trim();
				// Spaces around the dash are allowed, so "3 - 5" matches as a range.
				if (!RANGE.matcher(range).matches() && !MissingValueCodes.isMissingValue(range)) {
					return "Ungültige Angabe \"" + range + "\": erlaubt sind Zahlen und Bereiche wie 1,3-5, durch Kommas getrennt.";
				}
			}
		}
		// An all-empty panel is an error here, while getRange returns null for it.
		if (!anyFilled) {
			return "Bitte geben Sie mindestens eine Zahl oder einen Bereich an.";
		}
		return null;
	}
}
