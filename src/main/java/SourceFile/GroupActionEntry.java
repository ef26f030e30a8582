/*
 * Groups participant-list actions under one ActionType by passing both straight to SectionGroup.
 */
package SourceFile;

import java.util.List;

class GroupActionEntry extends SectionGroup<List<Participant>>
{

    GroupActionEntry(GroupsPerspective perspective, ActionType type, List actions)
    {
        super(type, actions);
    }
}
