/*
 * A fixed descriptor of the "state_key" command that returns constant name, title and description
 * texts and holds no state.
 */
package SourceFile;

/**
 * Descriptor for "state_key", the keys of the participation states that the state calls return.
 */
public class StateKeyAction implements CommandDescriptor {
	/**
	 * Package-private, so only classes in this package can create it.
	 */
	StateKeyAction(){}

	@Override
	public String getName() {
		// Action key sent as the request's "action" field.
		return "state_key";
	}

	@Override
	public String getTitle() {
		return "Schlüssel der Teilnahmestatus";
	}

	@Override
	public String getDescription() {
		return "Ruft die Schlüssel der Teilnahmestatus ab, die die Statusabrufe liefern.";
	}
}
