/*
 * Orders Course objects by their lecturer's last name, then first name, then the lecturer's
 * toString, each compared by Messages.compareCollated, and finally by getIdChecked. The raw
 * compare casts both arguments to Course. Used as a TreeSet order, the final id step keeps
 * participants with equal names as separate entries.
 */
package SourceFile;

import java.util.Comparator;

/**
 * Orders participants by last name, first name, sort name and id.
 */
class ParticipantComparator2 implements Comparator {


  public int compareParticipants(Course part1, Course part2) {
    Person lec1 = part1.getLecturer();
    Person lec2 = part2.getLecturer();    
    int res = Messages.compareCollated(lec1.getLastName(), lec2.getLastName());
    if (res == 0) {
      res = Messages.compareCollated(lec1.getFirstName(), lec2.getFirstName());
    }
    if (res == 0) {
      res = Messages.compareCollated(lec1.toString(), lec2.toString());
    }

    if (res == 0) {
      res = part1.getIdChecked().compareTo(part2.getIdChecked());
    }
    return res;
  }

  
  
  @Override
  public int compare(Object o1, Object o2) {
    return compareParticipants((Course)o1, (Course)o2);
  }
}
