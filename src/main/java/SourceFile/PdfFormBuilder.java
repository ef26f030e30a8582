/*
 * Adds interactive form fields to a PDF being written: hidden ID and verify fields, text fields,
 * checkboxes and radio options. Field names have the form pdfform:type:pnr:id:spec; buildFieldName
 * builds them and addQuestionField parses them. Radio options collect per group in
 * RadioGroupBuilder instances and are written only by finishRadioGroups, so that call must follow
 * the last addQuestionField. Each text field key is created only once.
 */
package SourceFile;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfAnnotation;
import com.lowagie.text.pdf.PdfFormField;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.RadioCheckField;
import com.lowagie.text.pdf.TextField;

import de.talvano.common.pdf.QuestionType;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;

public class PdfFormBuilder {
	PdfWriter writer;
	/**
	 * Taken from the database's small font when the builder is created; setFontSize changes it
	 * only for text fields added afterwards.
	 */
	private float fontSize = PdfDocumentUtils.getSmallFont(Application.getDatabase()).getSize();
	/** keys of the text fields already created */
	private HashSet<String> createdNames = new HashSet<>();
	/**
	 * Radio groups still open, keyed by group name; finishRadioGroups writes and removes them.
	 */
	private HashMap<String, RadioGroupBuilder> radioGroups = new HashMap<>();

	public PdfFormBuilder(PdfWriter writer, String versionID) {
		this.writer = writer;
		// Written at construction, so every form from this builder carries the version ID;
		// PdfFormReader.getId reads it back.
		addHiddenText("_QS_ID", versionID);
	}

	/**
	 * Each group receives its pending last option and is registered with the writer. Clearing the
	 * map afterwards means a later option with the same name starts a new group.
	 */
	public void finishRadioGroups() {
		//add finishing dummy to all Radio groups and register them
		for (String name : radioGroups.keySet()) {
			RadioGroupBuilder rgb = radioGroups.get(name);
			rgb.finish();
		}

		radioGroups.clear();
	}

	private void addHiddenText(String name, String text) {

		// A zero-size rectangle plus HIDDEN keeps the field invisible; only its value matters.
		TextField dummy = new TextField(writer, new Rectangle(0, 0, 0, 0), name);
		dummy.setText(text);
		dummy.setVisibility(TextField.HIDDEN);
		try {
			writer.addAnnotation(dummy.getTextField());
		} catch (DocumentException | IOException e) {
			ErrorReporter.report("Could not create a hidden text field", e, false, null, getClass());
		}
	}

	public void addQuestionField(String strCode, Rectangle r) {
		// Index 0 holds the "pdfform" prefix: "pdfform:kp:3:5:x" gives type kp, pnr 3 and var 5.
		// Fewer than four parts throws ArrayIndexOutOfBoundsException, and the ew case also needs
		// a fifth part.
		String[] code = strCode.split(":");
		String qtype = code[1];
		String pnr = code[2];
		String var = code[3];

		switch (qtype) {
		case "ft":
			// For free text the fourth part is parsed as the line count, and the pnr alone is the
			// key, so one question gets one field.
			addTextField(pnr, Integer.parseInt(code[3]), r);
			break;
		case "ms":
			addCheckbox(pnr + "-" + var, r);
			break;
		case "ew":
			// Single selection groups its options by pnr and uses the fifth part as each option's
			// value.
			addRadioOption(pnr, code[4], r);
			break;
		case "kp":
			// Bei KPrim bilden je zwei Varianten eine Radiogruppe mit +/-
			int varnr = Integer.parseInt(var);
			addRadioOption(pnr + "-" + varnr / 2, varnr % 2 == 0 ? "+" : "-", r);
			break;
		default:
			ErrorReporter.report("unknown questiontype:" + qtype, null, false, null, getClass());
			break;
		}

	}

	/**
	 * Jede Frage mit gleichem key wird auf die gleiche Antwort gemapped.
	 */
	private void addTextField(String key, int numLines, Rectangle r) {
		// A repeated key is skipped, so all widgets with that key map to the first field and its
		// answer.
		if (createdNames.contains(key)) {
			return;
		}

		// The field extends from r's top by numLines times r's bottom-minus-top distance, with one
		// unit trimmed at each end.
		float length = (r.getBottom() - r.getTop()) * numLines;

		Rectangle r2 = new Rectangle(r.getLeft(), r.getTop() + 1, r.getRight(), r.getTop() + length - 1);
		TextField tf = new TextField(writer, r2, key);

		tf.setBox(r2);
		tf.setFieldName(key);
		tf.setOptions(8654848);
		tf.setFontSize(fontSize);

		tf.setText("");

		try {
			writer.addAnnotation(tf.getTextField());
		} catch (DocumentException | IOException e) {
			ErrorReporter.report("Could not create a textfield.", e, false, null, getClass());
		}

		createdNames.add(key);
	}

	/**
	 * Fuegt ein Radiobutton mit dem gegebenen PSetNr und Varnr hinzu.
	 */
	private void addRadioOption(String psetnr, String varnr, Rectangle widget) {
		getRadioGroup(psetnr).addOption(varnr, widget);
	}

	private void addCheckbox(String varnr, Rectangle r) {
		try {
			// The on-state is named "On" and the field starts in "Off", so the checkbox is
			// unchecked until ticked.
			RadioCheckField radioCheck = new RadioCheckField(writer, r, varnr, "On");
			radioCheck.setCheckType(RadioCheckField.TYPE_CROSS);
			PdfFormField parent = null;
			PdfFormField kid = radioCheck.getCheckField();
			kid.setWidget(r, PdfAnnotation.HIGHLIGHT_NONE);
			kid.setValueAsName("Off");
			kid.setAppearanceState("Off");
			writer.addAnnotation(kid);

		}
		catch (IOException | DocumentException e) {
			ErrorReporter.report("Could not create a checkbox.", e, false, null, getClass());
		}

	}

	/**
	 * Creates the group on the first use of a name, so every option with that name becomes a kid
	 * of the same group.
	 */
	private RadioGroupBuilder getRadioGroup(String psetnr) {
		if (!radioGroups.containsKey(psetnr)) {
			RadioGroupBuilder rg = new RadioGroupBuilder(this, psetnr, writer);
			radioGroups.put(psetnr, rg);
		}

		return radioGroups.get(psetnr);
	}

	/**
	 * Baut den Feldnamen im Format pdfform:typ:pnr:id:spec.
	 */
	public static String buildFieldName(int pnr, QuestionType qtype, long id, String spec) {
		// An unmatched type gives "UNKNOWN", which addQuestionField reports instead of creating a
		// field.
		String qt = null;

		switch (qtype) {
		case K_PRIM:
			qt = "kp";
			break;
		case SINGLE_SEL_QUESTION:
			qt = "ew";
			break;
		case MULTI_SEL_QUESTION:
			qt = "ms";
			break;
		case FREETEXT_QUESTION:
			qt = "ft";
			break;
		default:
			qt = "UNKNOWN";
			break;
		}

		return "pdfform:" + qt + ":" + pnr + ":" + id + ":" + spec;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * Adds a second hidden field that PdfFormReader.getVerify reads back.
	 */
	public void setVerify(String vrfy) {
		addHiddenText("_QS_VRFY", vrfy);
	}
}
