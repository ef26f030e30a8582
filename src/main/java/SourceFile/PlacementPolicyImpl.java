/*
 * Answers PlacementPolicy from three settings read under one shared key. Both position getters
 * turn INLINE into AFTER while the enabled setting is false, so a disabled policy never reports
 * INLINE.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

public class PlacementPolicyImpl implements PlacementPolicy {
	@NotNull
	private final TextStore key;

	@NotNull
	private final YesNoSetting2 enabledSetting;
	@NotNull
	private final EnumSetting2<SummaryPosition> beforeSetting;

	@NotNull
	private final EnumSetting2<SummaryPosition> afterSetting;

	public PlacementPolicyImpl(@NotNull TextStore key, @NotNull YesNoSetting2 enabledSetting, @NotNull EnumSetting2<SummaryPosition> beforeSetting, @NotNull EnumSetting2<SummaryPosition> afterSetting) {
		this.key = key;
		this.enabledSetting = enabledSetting;
		this.beforeSetting = beforeSetting;
		this.afterSetting = afterSetting;
	}

	@Override
	public boolean isEnabled() {
		return enabledSetting.getBoolean(key);
	}

	@Override
	@NotNull
	public SummaryPosition getBefore() {
		SummaryPosition mode = beforeSetting.getEnum(key);

		// isEnabled is read again on each call, so a change to the enabled setting takes effect on
		// the next getter call without rebuilding this object.
		if (!isEnabled() && mode == SummaryPosition.INLINE) {
			// INLINE only applies when enabled, otherwise fall back to AFTER
			mode = SummaryPosition.AFTER;
		}

		return mode;
	}

	@Override
	@NotNull
	public SummaryPosition getAfter() {
		SummaryPosition mode = afterSetting.getEnum(key);

		if (!isEnabled() && mode == SummaryPosition.INLINE) {
			// INLINE only applies when enabled, otherwise fall back to AFTER
			mode = SummaryPosition.AFTER;
		}

		return mode;
	}
}
