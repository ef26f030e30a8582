/*
 * A fixed descriptor of the "state_title" command; like the key descriptor, it holds no state and
 * returns only constant texts.
 */
package SourceFile;

/**
 * Descriptor for "state_title", the titles of the participation states that the state calls return.
 */
public class StateTitleAction implements CommandDescriptor {
	/**
	 * Package-private, so instances come only from within this package.
	 */
	StateTitleAction(){}

	@Override
	public String getName() {
		// Action key sent as the request's "action" field.
		return "state_title";
	}

	@Override
	public String getTitle() {
		return "Bezeichnungen der Teilnahmestatus";
	}

	@Override
	public String getDescription() {
		return "Ruft die Bezeichnungen der Teilnahmestatus zu ihren Schlüsseln ab.";
	}
}
