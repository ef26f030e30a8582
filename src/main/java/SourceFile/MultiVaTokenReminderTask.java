/*
 * Reminder editor panel that takes a new job's initial state from the MultiVaTokenReminder
 * factory.
 */
package SourceFile;

public class MultiVaTokenReminderTask extends ReminderTaskBase {

	@Override
	protected JobFactory addTabs() {
		return JobFactoryRegistry.getInstance().getFactory(MultiVaTokenReminder.class);
	}
}
