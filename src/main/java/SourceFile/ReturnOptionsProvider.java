/*
 * Lists the choices for ReturnDisplaySetting: no return first, then 'Nur ' plus getName15 for each
 * course of the current database, then all and online-only. These strings must match the literals
 * that ReturnDisplaySetting compares.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ReturnOptionsProvider implements ValuesSupplier
{
	@Override
	public String[] getValues()
	{
		List list = new ArrayList<>();
		list.add("Keinen Rücklauf anzeigen");
		Iterator iterator = Application.getDatabase().getCourses().iterator();
		while (iterator.hasNext())
		{
			Course course = (Course) iterator.next();
			list.add("Nur " + course.getName15());
		}
		list.add("Alle Wellen/Kategorien berücksichtigen");
		list.add("Nur Online-Wellen/Kategorien berücksichtigen");
		return (String[]) list.toArray(new String[0]);
	}
}
