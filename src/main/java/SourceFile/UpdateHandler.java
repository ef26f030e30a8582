package SourceFile;

import java.util.List;

/**
 * Base for update steps; description, enabled and skippable are package-private and set by
 * subclasses in the same package.
 */
public abstract class UpdateHandler extends ActionTask {

	String description;
	boolean enabled;
	boolean skippable;

	@Override
	public String getName() {
		return Messages.getString("checkupdatedia.ti");
	}

	public String getDescription() {
		return description;
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	@Override
	public boolean cancelable() {
		return true;
	}

	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Gibt true zurück, falls diese Aktion übersprungen werden kann.
	 * 
	 * @return the skippable
	 */
	public boolean isSkippable() {
		return skippable;
	}

	/**
	 * 
	 * @return null falls es keine Warnungen bzgl. der Durchführung gibt. Ansonsten die Warnungen.
	 */
	public List<String> getWarnings() {
		// The default has no warnings; callers must handle null rather than an empty list.
		return null;
	}

	/**
	 * 
	 * @return null, falls kein Detail-Text zur Verfügung steht. Ansonsten diesen.
	 */
	public String getDetails() {
		// The default has no details; null is the expected result here.
		return null;
	}
}
