/*
 * Creates count training accesses, each an area plus a user account of the same name schulungNN.
 * The accesses use consecutive numbers, starting at an index where none of the names is taken by
 * an area or a user. Each area gets a time limit 41 days ahead and a note naming that date. Each
 * user has an empty password and the MANAGE role on its area. Names are added to createdNames as
 * they are created, for the dialog's finished listener.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;

class CreateTrainingAccountsTask extends ActionTask
{
	private int count;
	
	public CreateTrainingAccountsTask(int count)
	{
		this.count = count;
	}
	
	@Override
	public void execute()
	{
		int index = findFreeStartIndex(1);
		
		for(int i=0;i<count;++i)
		{
			fireProgress(i, count, "Lege Zugang an", "Lege Zugang an");

			// Numbers are padded to at least two digits: index 1 gives schulung01, and 100 gives
			// schulung100.
			String name = String.format("schulung%02d",index+i);

			Area2 area = Area2.create(name, Area2.getRoot());
			if(Initializer.isQuestorPro())
			{
				area.setHidden(true);
			}
			
			// The lock date is stored in storage format as the area's time limit and also written
			// in readable form into the note.
			Date lockDate = DateUtils.addDays(new Date(), 41);
			String val = Stuff.formatForStorage(lockDate);
			area.setAttribute(SettingKey.TIME_LIMIT, val);
			area.setNote("Wird gesperrt am "+Stuff.formatDate(lockDate));
			area.save();			

			User user = User.create(name, "", false, AreaRole.MANAGE, "", "", "", "");
			user.updateFachs(Collections.singletonList(area));
			user.save();
			
			createdNames.add(name);
		}
	}

	/**
	 * Filled by execute, then read by the dialog's finished listener.
	 */
	List<String> createdNames = new LinkedList<>();
	
	/**
	 * Finds a start index from which all needed names are unused by areas and accounts.
	 */
	private int findFreeStartIndex(int start)
	{
		for(int i=0;i<count;++i)
		{
			String name = String.format("schulung%02d",start+i);

			Area2 area = Area2.findByName(name);
			if(area!=null||User.findByName(name)!=null)
			{
				// advance to the next start index ending in 1
				int newStart = start + i + 1;
				while(newStart%10!=1)
				{
					newStart++;
				}

				return findFreeStartIndex(newStart);
			}
		}

		return start;
	}

	@Override
	public String getName()
	{
		return "Schulungszugänge anlegen";
	}
	
	@Override
	public DuplexMode progressDialogLevel()
	{
		return DuplexMode.SINGLE;
	}
}
