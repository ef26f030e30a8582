package SourceFile;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfFormField;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.RadioCheckField;

import java.io.IOException;

/**
 * Builds a radio group of a PDF form.
 */
class RadioGroupBuilder {
	PdfFormField radioGroup;
	RadioCheckField radioCheck;
	final PdfFormBuilder owner;

	RadioGroupBuilder(PdfFormBuilder owner, String name, PdfWriter writer) {
		this.owner = owner;
		// The first kid comes from these dummy settings: empty value, hidden, zero-sized. Each
		// option is shifted one kid later.
		radioCheck = new RadioCheckField(writer, new Rectangle(0, 0, 0, 0), name + "_dummy", "");
		radioCheck.setCheckType(RadioCheckField.TYPE_CIRCLE);
		radioCheck.setChecked(false);
		radioCheck.setOnValue("");
		radioCheck.setVisibility(RadioCheckField.HIDDEN);
		// The group may not be left with no option selected, and options are exclusive.
		radioGroup = radioCheck.getRadioGroup(true, true);
		radioGroup.setFieldName(name);
	}

	void addOption(String value, Rectangle r) {
		try {
			// the kid is built from the settings of the previous call; the new settings apply to the next kid
			PdfFormField field = radioCheck.getRadioField();
			radioCheck.setOnValue(value);
			radioCheck.setChecked(false);
			radioCheck.setBox(r);
			radioCheck.setVisibility(RadioCheckField.VISIBLE);
			// Applied to every kid, including the trailing dummy in finish().
			field.setFieldFlags(294912);
			radioGroup.addKid(field);
		}
		catch (IOException | DocumentException e) {
			ErrorReporter.report("Could not create radiobutton", e, false, null, getClass());
		}

	}

	/**
	 * Adds the last pending option to the group and registers the group with the {@link PdfWriter}.
	 */
	void finish() {
		try {
			// This kid uses the last addOption settings; the hidden dummy settings only close the
			// sequence.
			PdfFormField field = radioCheck.getRadioField();

			radioCheck.setOnValue("");
			radioCheck.setChecked(false);
			radioCheck.setVisibility(RadioCheckField.HIDDEN);
			radioCheck.setBox(new Rectangle(0, 0, 0, 0));
			field.setFieldFlags(294912);
			radioGroup.addKid(field);

			//register the parent, not the kid with the writer.
			owner.writer.addAnnotation(radioGroup);
		}
		catch (IOException | DocumentException e) {
			ErrorReporter.report("Could not finalize a radio group", e, false, null, getClass());
		}

	}
}
