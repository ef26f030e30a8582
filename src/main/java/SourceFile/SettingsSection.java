/*
 * An abstract settings page that adds only a type parameter to ParamGroup2 and hands both
 * constructors straight on.
 */
package SourceFile;

/**
 * A section of settings with its parameters, shown as one page or tab. The work is done by
 * {@link ParamGroup2}; this is the name the setting pages and dialogs use. The type parameter
 * names what the section's settings are read for.
 */
public abstract class SettingsSection<T> extends ParamGroup2 {

	/**
	 * Same as the ParamGroup2 default constructor, which registers the section's keys.
	 */
	protected SettingsSection() {
		super();
	}

	/**
	 * @param registerParams false skips key registration, for extra instances of a section whose
	 *                       keys another one registers
	 */
	protected SettingsSection(boolean registerParams) {
		super(registerParams);
	}
}
