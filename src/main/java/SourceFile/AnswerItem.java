/*
 * Holds one answer slot of a question (Frage): its list label, its page bounds and its assigned
 * AnswerType. The constructor builds the label according to the question's kind: text field,
 * number, date, digit fields, scale, or plain answer text. It then adds a dimension prefix.
 * setValue resizes the bounds to the type's size while keeping the bottom edge fixed.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;
import de.talvano.zensus.paper.DoubleRectangle;

import java.util.List;
import java.util.logging.Logger;

public class AnswerItem implements BoundsHolder {
	private String label;
	private DoubleRectangle bounds;
	private AnswerType value;
	private static final Logger LOGGER = Logger.getLogger(AnswerItem.class.getName());

	private int index;
	private boolean enabled;
	private boolean special = false;

	/**
	 * Antwortangebot einer Frage
	 * 
	 * @param index
	 *            Nummer der Antwort
	 * @param enabled
	 *            Antwortfeld
	 * @param f
	 *            Frage
	 * @param lang
	 *            Sprache
	 */
	public AnswerItem(int index, boolean enabled, Frage f, Language lang) {
		this.index = index;
		this.enabled = enabled;

		if (f.isTextField()) {
			label = "Textfeld";
		} else if (f.isNumber()) {

			// Missing-value codes become special items labelled with the question's answer text.
			// Any other negative index sets no label in this branch.
			if (MissingValueCodes.isMissingValue(index)) {
				special = true;
				label = f.getAnswerText(index, lang);
			} else if (index >= 0) {
				String formatString = f.getNumberFormat(lang);
				if (!Stuff.isEmpty(formatString)) {
					StringBuilder sb = new StringBuilder();
					// underline the placeholder that belongs to this answer
					int position = 1;
					for (char c : formatString.toCharArray()) {
						if (c == '#') {
							// Placeholder positions count from 1; for example, format "##.#" with
							// index 2 underlines only the second #.
							if (position == index) {
								sb.append(HtmlTags.wrapUnderline("#"));
							} else {
								sb.append(c);
							}
							position++;
						} else {
							sb.append(c);
						}
					}
					label = HtmlTags.wrapHtml(sb.toString());
				} else {
					label = String.valueOf(index);
				}
			}
		} else if (f.isDate()) {
			if (index == -99) {
				special = true;
				label = f.getAnswerText(index, lang);
			} else if (index >= 0) {
				String formatString = f.getDateFormat(lang);
				String dateTimeFormat = DateUtils2.minimizeDateFormat(f.getDateStartField(), f.getDateEndField(),
						formatString);
				// The letters T, M and J all become #, so date fields are numbered the same way as
				// number placeholders.
				dateTimeFormat = dateTimeFormat.replaceAll("[TMJ]", "#");
				StringBuilder sb = new StringBuilder();
				int position = 1;
				for (char c : dateTimeFormat.toCharArray()) {
					if (c == '#') {
						if (position == index) {
							sb.append(HtmlTags.wrapUnderline("#"));
						} else {
							sb.append(c);
						}
						position++;
					} else {
						sb.append(c);
					}
				}
				label = HtmlTags.wrapHtml(sb.toString());
			}
		} else if (f.isDigitFields()) {
			if (index == -99) {
				special = true;
				label = f.getAnswerText(index, lang);
			} else if (index >= 0) {
				List<String> displayNames = f.getDisplayNames(lang);
				// With ten or more display names, each name has two slots; index 5 gives element
				// (5-1)/2 = 2 and digit (5-1)%2+1 = 1. Below ten, index n maps to name n-1.
				if (displayNames.size() >= 10) {
					int elementIndex = (index - 1) / 2;

					int digit = (index - 1) % 2 + 1;

					label = displayNames.get(elementIndex) + " - Ziffer " + digit;
				} else {
					label = displayNames.get(index - 1);
				}
			}
		}

		else if (f.isScale() && f.getScale() != null) {
			// Unlike the other kinds, the -99 item of a scale is not marked special.
			if (index == -99) {
				label = f.getNoAnswerText(lang);
			} else {
				int valueIndex = index - 1;
				if (f.getScale().hasLabels()) {
					label = f.getScale().getOptionValues(lang).get(valueIndex);
					if (Stuff.isEmpty(label)) {
						label = "<" + index + ">";
					}
				} else {
					List<String> displayValues = f.getScale().getDisplayValues(lang, true);
					label = displayValues.get(valueIndex);
					// Without labels, the first and last display values stay bare, and the inner
					// ones become <value>.
					if (valueIndex > 0 && valueIndex < displayValues.size() - 1) {
						label = "<" + label + ">";
					}
				}
			}
		} else {
			label = f.getAnswerText(index, lang);
		}

		String dimension = f.getDimensionName(f.getDimension(index));
		// Indexes beyond getAnswerCount are text-field slots. Their prefix is the text-field label
		// instead of the dimension name, and items that are not enabled also get " - Textfeld".
		if (f.isMultipleChoice() && f.hasTextFields() && index > f.getAnswerCount()) {
			if (!isEnabled()) {
				label += " - Textfeld";
			}
			dimension = f.getTextFieldLabel(f.getDimension(index));

		}

		// For example, dimension "A" and label "B" give "A - B".
		if (dimension != null) {
			label = dimension + " - " + label;
		}

	}

	public int getIndex() {
		return index;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isSpecial() {
		return special;
	}

	@Override
	public void setBounds(DoubleRectangle bounds) {
		this.bounds = bounds;
	}

	public boolean hasBounds() {
		return bounds != null;
	}

	@Override
	public String toString() {
		return label;
	}

	/**
	 * Bounds are changed in place. For example, h 2, y 10 and type height 1.5 give deltaY 0.5, so
	 * y becomes 10.5 and y+h stays 12. A null value or null bounds only stores the value.
	 */
	public void setValue(final AnswerType value) {
		this.value = value;

		if (value != null && bounds != null) {
			double deltaY = bounds.h - value.height;
			bounds.w = value.width;
			bounds.h = value.height;
			bounds.y += deltaY;
		}
	}

	public AnswerType getValue() {
		return value;
	}

	@Override
	public DoubleRectangle getBounds() {
		return bounds;
	}

}
