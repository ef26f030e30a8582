package SourceFile;

import java.util.List;
import java.util.logging.Logger;

/**
 * Exception whose message lists the given elements as not found in the source
 * list, together with their keys and class.
 */
public class NotInSourceListException extends Exception{
	/**
	 * testList must not be empty; get(0) throws otherwise.
	 */
	public NotInSourceListException(List<?> testList) {
		final StringBuffer msg = new StringBuffer("Not in source list:\n");
		Object last = testList.get(0);
		// Only the first element decides whether keys are printed, so all elements must then be
		// KeyedEntity.
		final boolean printPk = last instanceof KeyedEntity;

		for(Object item : testList) {
			msg.append("   ");
			msg.append(item.toString());
			if(printPk)
				msg.append(" (pKey: ").append(((KeyedEntity) item).getKey())
						.append(')');
			msg.append('\n');
			last = item;
		}
		// The class shown is that of the last element.
		msg.append("Elements' class: ").append(last.getClass().getName());
		message=msg.toString();
	}

	@Override
	public String getMessage() {
		return message;
	}
	private String message;
	private static final Logger LOGGER = Logger
			.getLogger(NotInSourceListException.class.getName());
}
