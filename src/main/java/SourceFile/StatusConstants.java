/*
 * Fixed list of three status labels; List.of makes it unmodifiable.
 */
package SourceFile;

import java.util.List;

public class StatusConstants {

	public static final List<String> statuses = List.of( "freigegeben", "in Diskussion", "offen");
}
