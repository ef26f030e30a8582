/*
 * Confirmation dialog for a list selection: the per-item action is wrapped in MultiItemAction, so
 * a single question card covers the whole list.
 */
package SourceFile;

import java.util.List;

/**
 * Zeigt an, dass eine einzelne Aktion mit einem beliebigen Parameter durchgeführt werden kann.
 */
public class ListConfirmDialog<T> extends ConfirmDialog2<List<T>>
{
	public ListConfirmDialog(ParameterizedAction<T> op,String p1p,String p1pminor)
	{
		super((ParameterizedAction<List<T>>) new MultiItemAction<>(op),p1p,p1pminor);
	}
	
	@SuppressWarnings("unchecked")
	public ListConfirmDialog(ParameterizedAction<T> op, String info, String title, Formatter formatter)
	{
		super((ParameterizedAction<List<T>>) new MultiItemAction<>(op),info,title,formatter);
	}
	

}
