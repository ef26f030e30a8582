/*
 * ConfirmDialog variant for list selections: the per-item action is wrapped in MultiItemAction,
 * and Formatter.DEFAULT is used when no formatter is given.
 */
package SourceFile;

import java.util.List;

/**
 * Zeigt an, dass eine einzelne Aktion mit einem beliebigen Parameter durchgeführt werden kann.
 */
public class ListDialog<T> extends ConfirmDialog<List<T>>
{
	public ListDialog(ParameterizedAction<T> op,String info,  String title)
	{
		this(op,info, title,Formatter.DEFAULT);
	}
	
	@SuppressWarnings("unchecked")
	public ListDialog(ParameterizedAction<T> op, String info, String title,Formatter formatter)
	{
		super((ParameterizedAction<List<T>>) new MultiItemAction<>(op),info,title,formatter);
	}
}
