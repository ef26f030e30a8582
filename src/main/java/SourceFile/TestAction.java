/*
 * Descriptor for the test action, a call whose only stated purpose is checking that the API works.
 */
package SourceFile;

public class TestAction implements CommandDescriptor {
	TestAction(){}
	@Override
	public String getName() {
		return "test";
	}

	@Override
	public String getTitle() {
		return "Test-Aufruf, um die Funktion der API zu prüfen";
	}

	@Override
	public String getDescription() {
		return "Dieser Aufruf prüft die Funktion der API.";
	}
}
