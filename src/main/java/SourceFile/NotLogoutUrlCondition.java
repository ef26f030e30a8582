/*
 * Row condition that holds only while the custom logout target URL feature is not allowed.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import org.jetbrains.annotations.Nullable;

class NotLogoutUrlCondition implements RowCondition
{
	@Override
	public boolean matches(@Nullable Evaluation evaluation)
	{
		return !Initializer.isFeatureAllowed(Feature.CUSTOM_LOGOUT_TARGET_URL);
	}
}
