/*
 * Builds the publish tabs for a participant type and toggles the embed tab on each refresh. The
 * tab set always starts with the online view and ends with the embed panel. A token panel, an
 * access page and an access sheet page are added in between, depending on the type. refresh needs
 * buildTabs to have run first, because it uses the embedPanel and firstSection fields that
 * buildTabs sets.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class OnlinePublishPerspective extends CachedTabGroup
{
	private static final Logger LOGGER=Logger.getLogger(OnlinePublishPerspective.class.getName());
	private EmbedPanel embedPanel;
	private AbstractView firstSection;
	@Override
	public String getShortTitle()
	{
		return Messages.getString("questorpro.onlinepublishpersp.bt", new Object[0]);
	}
	@Override
	public String getDescription()
	{
		return Messages.getString("questorpro.onlinepublishpersp.tt", new Object[0]);
	}
	@Override
	public String getTitle()
	{
		return Messages.getString("questorpro.onlinepublishpersp.tt", new Object[0]);
	}
	@Override
	public String getKey()
	{
		return "mp_veroeffentlichen";
	}
	@Override
	protected List<? extends AbstractView[]> buildTabs(final ParticipantType pt)
	{
		// Capacity 2 is only a starting size. The list grows to as many as five entries.
		final ArrayList<AbstractView[]> views=new ArrayList<AbstractView[]>(2);
		views.add(new AbstractView[]{new OnlineView2()});
		// Tracing ANONYMOUS_NOGROUPS: the online view, then the token panel, then the embed panel,
		// which is three tabs.
		if(pt==ParticipantType.ANONYMOUS_NOGROUPS)
		{
			views.add(new AbstractView[]{new AccessTokenPanel()});
		}
		else if(pt.isKnownSubtype())
		{
			views.add(new AbstractView[]{new AccessPage()});
		}
		// This test is separate from the if/else above. So a type that also matched the branch
		// above would get both pages.
		if(pt==ParticipantType.ANONYMOUS_GROUPS||pt==ParticipantType.PSEUDONYMOUS)
		{
			views.add(new AbstractView[]{new AccessSheetPage()});
		}
		this.embedPanel=new EmbedPanel();
		views.add(new AbstractView[]{this.embedPanel});
		// This keeps the first tab's view. refresh passes it to disableView as the second argument
		// when the layout is not the embedded kind.
		this.firstSection=views.get(0)[0];
		return views;
	}
	@Override
	public void refresh()
	{
		super.refresh();
		OnlineSettingsPerspective.warnIfBaseUrlUnset();
		if(OnlineSettings.isEmbeddedLayout(Application.getDatabase()))
		{
			enableView(this.embedPanel);
		}
		else
		{
			disableView(this.embedPanel,this.firstSection, "Das Layout ist nicht \"Eingebundene Befragung\"");
		}
	}
}
