/*
 * Plain holder pairing a course id with a list of recipient id groups.
 */
package SourceFile;

import java.util.ArrayList;

class EventGroup {
	Integer eventId;
	ArrayList<RecipientIdGroup> items;
}
