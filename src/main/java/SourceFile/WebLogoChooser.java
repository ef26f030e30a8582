/*
 * Single-file loader over a localized logo store, using its own help key.
 */
package SourceFile;

class WebLogoChooser extends SingleFileLoader
{
	WebLogoChooser(final LogoSlotPanel slot, final LocalizedResourceStore store)
	{
		super(store);
	}

	@Override
	protected String getHelpKey()
	{
		return "weblogo.dir";
	}
}
