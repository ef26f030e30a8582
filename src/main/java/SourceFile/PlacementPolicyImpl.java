package SourceFile;

import org.jetbrains.annotations.NotNull;

/**
 * Reads placement settings under one key; INLINE is returned only while the yes/no setting is on.
 */
public class PlacementPolicyImpl implements PlacementPolicy {
	@NotNull
	private final TextStore key;

	@NotNull
	private final YesNoSetting2 enabledSetting;
	@NotNull
	private final EnumSetting2<SummaryPosition> beforeMap;

	@NotNull
	private final EnumSetting2<SummaryPosition> afterMap;

	public PlacementPolicyImpl(@NotNull TextStore key, @NotNull YesNoSetting2 enabledSetting, @NotNull EnumSetting2<SummaryPosition> beforeMap, @NotNull EnumSetting2<SummaryPosition> afterMap) {
		this.key = key;
		this.enabledSetting = enabledSetting;
		this.beforeMap = beforeMap;
		this.afterMap = afterMap;
	}

	@Override
	public boolean isEnabled() {
		return enabledSetting.getBoolean(key);
	}

	@Override
	@NotNull
	public SummaryPosition getBefore() {
		SummaryPosition mode = beforeMap.getEnum(key);

		// Applied on every read, so turning the setting on brings back the stored INLINE with no
		// rewrite.
		if (!isEnabled() && mode == SummaryPosition.INLINE) {
			// INLINE only applies when enabled, otherwise fall back to AFTER
			mode = SummaryPosition.AFTER;
		}

		return mode;
	}

	@Override
	@NotNull
	public SummaryPosition getAfter() {
		SummaryPosition mode = afterMap.getEnum(key);

		if (!isEnabled() && mode == SummaryPosition.INLINE) {
			// INLINE only applies when enabled, otherwise fall back to AFTER
			mode = SummaryPosition.AFTER;
		}

		return mode;
	}
}
