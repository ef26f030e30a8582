/*
 * Describes the project_data command by its fixed key, German title and German description; it
 * holds no state.
 */
package SourceFile;

/**
 * Descriptor for "project_data", the data of the project the call is made for.
 */
public class ProjectDataAction implements CommandDescriptor {
	/**
	 * Package-private, so only code in this package creates it.
	 */
	ProjectDataAction(){}

	@Override
	public String getName() {
		// Action key sent as the request's "action" field.
		return "project_data";
	}

	@Override
	public String getTitle() {
		return "Projektdaten";
	}

	@Override
	public String getDescription() {
		return "Ruft die Daten dieses Projektes ab.";
	}
}
