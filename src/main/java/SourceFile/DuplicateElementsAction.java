/*
 * Duplicates a selection of elements, each copy going into the block of its original, and checks
 * beforehand whether each element can be duplicated. formatValue returns the check result (null
 * when allowed), and setValue carries out the duplication.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.Collection;
import java.util.Vector;
import java.util.logging.Logger;

public class DuplicateElementsAction extends ValueAccessor {
	
	private static final Logger logger = Logger.getLogger(DuplicateElementsAction.class.getName());
	private ElementController<?> elementList;
	
	public DuplicateElementsAction(ElementController<?> elementList) {
		this.elementList = elementList;
	}
	
	/**
	 * Duplicate a collection of elements.
	 * @param elements the elements to be duplicated
	 */
	public void duplicateElements(Collection<? extends Item<?>> elements) {
		Item.prepareCollection(elements);
		// More than three elements need confirmation, e.g. four ask first, three do not.
		if (elements.size() > 3) {
			if (!ComponentFactory.confirm(
					Messages.getString("duplicateelements.qu.title"),
					Messages.getString("duplicateelements.qu.text"))) 
				return;
		}
		Vector<Item<?>> ve = new Vector<>(elements);
		// Every copy is placed with the last element as target, and the walk runs from the last
		// element to the first.
		Item<?> target = ve.lastElement();
		for(int i=ve.size()-1; i>=0; i--) {
			Item<?> elem = ve.elementAt(i);
			// The block the element stands in (a block's getBlock() is the block itself).
			QuestionBlock block = elem.getParent();
			// Elements whose block reports a conflict are skipped without a message.
			if(block.getConflictMessage(elem.getConflictInfo()) == null) { 
				elementList.setCurrentItem(elem.duplicate(null, block), target);
			}
		}
	}

	@Override
	public String getTitle() {
		return getText();
	}

	@Override
	public String getText() {
		return Messages.getString("duplicateelements.menuname");
	}
	
	@Override
	public String getValue() {
		return Messages.getString("duplicateelements.name");
	}

	public String checkDuplicable(Collection<? extends Item<?>> elements) {
		// A null collection and an empty one get different messages.
		if(elements == null) 
			return Messages.getString("generic.er.elementcannotbeduplicated"); 
		if(elements.isEmpty()) 
			return Messages.getString("generic.er.noelementselected");
	
		// Distinct messages only: the same reason for several elements is shown once.
		Vector<String> errors = new Vector<>();
		for (Item<?> elem : elements) {
			String s1 = elem.getDuplicateError();
			if (s1 != null) {
				// An empty duplicate error still blocks, and gets a generic text.
				if (s1.equals("")) {
					s1 = "Dieses Element kann nicht dupliziert werden";
				}
				if (!errors.contains(s1)) {
					errors.add(s1);
				}
			}
			QuestionBlock block = elem.getParent();
			String s2;
			if (block == null) {
				s2 = "Dieses Element ist in keinem Block und kann daher nicht dupliziert werden";
			} else {
				s2 = block.getConflictMessage(elem.getConflictInfo());
			}
			if (s2 != null && !(errors.contains(s2))) {
				errors.add(s2);
			}
		}
		if (!errors.isEmpty()) {
			// Messages are wrapped at 80 characters and joined with line breaks in HTML, so a
			// label can show them on several lines.
			StringBuilder str = new StringBuilder("<html>");
			for (String e : errors) {
				str.append(Stuff.wrapText(e, 80, false));
				str.append("<br/>");
			}
			str.append("</html>");
			return str.toString();
		}
		return null;
	}

	@Override
	public String formatValue(Object value) {
		return checkDuplicable((Collection<? extends Item<?>>) value);
	}

	@Override
	public void setValue(Object value) {
		duplicateElements((Collection<? extends Item<?>>) value);
	}
}
