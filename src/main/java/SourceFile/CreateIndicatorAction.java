/*
 * Turns a selection of items into a new standardized indicator context for their survey.
 * formatValue and setValue forward to validateSelection and createIndicator. Validation returns an
 * error message or null, and it decouples a coupled survey as a side effect. Creation builds a
 * uniquely titled Context2 from the indicator template, with every report type that supports
 * standard indicators. It then makes that context the target controller's current item.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

public class CreateIndicatorAction extends ValueAccessor {

	private static final Logger LOGGER = Logger
	    .getLogger(CreateIndicatorAction.class.getName());

	private ElementController<?> target;

	public CreateIndicatorAction(ElementController<?> target) {
		this.target = target;
	}

	/**
	 * The survey is taken from the first item that is a question. Items that are not questions are
	 * dropped without notice, and if no item is a question, nothing is created.
	 */
	public void createIndicator(Collection<? extends Item<?>> items) {
		Survey m = null;
		List<AbstractQuestion<?>> qs = new ArrayList<>(items.size());
		for (Item<?> i : items) {
			AbstractQuestion q = i.asQuestion();
			if (q != null) {
				if (m == null) {
					m = q.getSurvey();
				}
				qs.add(q);
			}
		}
		if (m == null) {
			return;
		}
		String baseTitle = "Indikator";
		String title = baseTitle;
		int count = 1;
		// Numbering starts at 2: if "Indikator" and "Indikator 2" already exist, the loop settles
		// on "Indikator 3".
		while (containsTitle(m, title)) {
			count = count + 1;
			title = baseTitle + " " + count;
		}
		// Keys are the supported report types and all values are null.
		HashMap s = new HashMap<>();
		// We choose to generate a standardized indicator.
		for (ReportType2 reportType : ReportType2.all()) {
			// Only add types where calculation of standard indicators makes sense.
			if (reportType.supportsStandardIndicator()) {
				s.put(reportType, null);
			}
		}
		Language l = m.getLanguage();
		IndikatorTemplateText it = new IndikatorTemplateText(
		    Indicator.buildTemplate(l));
		Context2 standardizedContext = new Context2(l, m,
		    new Text(l, title, true),
		    new Text(l, it.getHeader(), Indicator.headerKeys,
		        true),
		    new Text(l, it.getTemplate(),
		        Indicator.templateKeys, true),
		    new Text(l, it.getFooter(), Indicator.footerKeys,
		        true),
		    new Text(l, "", true), null, null, null,
		    MeanOfMeansIndicator.getInstance(), s, qs);
		// The context becomes current first. The warning about mixed lecturer scopes is shown
		// afterwards and does not undo the creation.
		target.setCurrentItem((Item<?>) standardizedContext, (Item<?>) null);

		if (standardizedContext.hasMixedLecturerScopes()) {
			SwingHelpers.showErrorDialog("Warnung",
			    "Der Indikator enthält jetzt Fragen aus wiederholenden "
			        + "Lehrendenblöcken und solche, die sich auf alle Lehrenden gemeinsam beziehen."
			        + " Das ist in den allermeisten Fällen nicht sinnvoll, "
			        + "wir empfehlen, dafür zwei getrennte Indikatoren anzulegen.");
		}
	}

	/**
	 * Has this survey already a context with the given title?
	 */
	private static boolean containsTitle(Survey m, String title) {
		for (Context2 ctx : m.getContexts()) {
			// Titles are compared with collated equality rather than String.equals.
			if (Messages.equalsCollated(ctx.getTitle(), title)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getTitle() {
		return "Neuem Indikator hinzufügen";
	}

	@Override
	public String getText() {
		return "Neuem Indikator hinzufügen";
	}

	@Override
	public String getValue() {
		return "Fragen einem neuen Indikator hinzufügen";
	}

	/**
	 * Returns null when the selection is valid, otherwise a message. Only the first item's survey
	 * is checked for coupling and decoupled. That happens before the remaining items are checked
	 * to be questions, so a selection can be rejected after decoupling has already taken place.
	 */
	public String validateSelection(Collection<? extends Item<?>> items) {
		if (items == null) {
			return "Objekt kann nicht zu einem Indikator hinzugefügt werden.";
		}
		if (items.isEmpty()) {
			return "Kein Element gewählt";
		}
		boolean first = true;
		for (Item<?> i : items) {
			if (first) {
				first = false;
				Survey m = i.getSurvey();
				if (m != null) {
					if (m.isCoupled()) {
						if (!m.decouple()) {
							/**
							 * Woran die Abkoppelung fehlschlägt, ist nachher nicht
							 * mehr wichtig, Hauptsache, wir bleiben drin und lassen
							 * die Operation nicht ausführen.
							 */
							return m.getDecoupleError();
						}
					}
				}
			}
			if (i.asQuestion() == null) {
				return "Nur Fragen können einem neuen Indikator hinzugefügt werden.";
			}
		}
		return null;
	}

	@Override
	public String formatValue(Object target) {
		// The casts require the target to be a collection of items.
		return validateSelection((Collection<? extends Item<?>>) target);
	}

	@Override
	public void setValue(Object target) {
		createIndicator((Collection<? extends Item<?>>) target);
	}

}
