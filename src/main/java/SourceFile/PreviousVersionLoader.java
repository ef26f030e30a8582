/*
 * Makes the update check ask about the previous version stored under version.prev.
 */
package SourceFile;

class PreviousVersionLoader extends UpdateChecker {
	PreviousVersionLoader(ChangelogLoadTask owner, String[] mainLangSb) {
		super(mainLangSb);
	}

	@Override
	protected String getInstallationKey() {
		return Config.get("version.prev");
	}
}
