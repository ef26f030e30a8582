/*
 * The minimal contract a text input offers: replacing its change listener, reading its text and
 * taking keyboard focus. TextArea implements it.
 */
package SourceFile;

/******************************************************************************
*                                                                             *
*                                T E X T   I N P U T                          *
*                                                                             *
******************************************************************************/

public interface TextInput
{
void setListener(ValueChangeListener listener);
String getText();
void grabFocus();
}
