/*
 * Descriptor for the list_projects action, which lists all projects; ApiActions uses it as the
 * only default action.
 */
package SourceFile;

public class ListProjectsAction implements CommandDescriptor {
	ListProjectsAction(){}

	@Override
	public String getName() {
		return "list_projects";
	}

	@Override
	public String getTitle() {
		return "Projekte auflisten";
	}

	@Override
	public String getDescription() {
		return "Dieser Aufruf listet alle Projekte auf";
	}
}
