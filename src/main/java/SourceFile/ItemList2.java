/*
 * Pairs a list of QuestionItem2 rows with an index; the list is stored as given and is the only
 * part exposed.
 */
package SourceFile;

import java.io.Serializable;
import java.util.List;

public class ItemList2 implements Serializable
{
	private List<QuestionItem2> items;
	private final Integer index;

	public ItemList2(List<QuestionItem2> items, Integer index)
	{

		this.items = items;
		this.index = index;
	}

	public List<QuestionItem2> getItems()
	{
		return items;
	}


}
