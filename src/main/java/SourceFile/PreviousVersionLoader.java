package SourceFile;

class PreviousVersionLoader extends UpdateChecker {
	PreviousVersionLoader(ChangelogLoadTask owner, String[] mainLangSb) {
		super(mainLangSb);
	}

	@Override
	protected String getBaseVersion() {
		return Config.get("version.prev");
	}
}
