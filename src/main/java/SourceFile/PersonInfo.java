/*
 * Holds a person id and four name fields, loaded by running a caller-supplied statement that takes
 * the id as its only parameter and returns the columns name, vorname, title and suffixtitle.
 * getDisplayName builds a single label from them.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class PersonInfo {
  int personId;
  String lastName;
  String firstName;
  String title;
  String suffixTitle;

  public PersonInfo(int personId, PreparedStatement s) throws SQLException {
  	super();
  	this.personId = personId;    
  	
    s.setInt(1, personId);
    ResultSet rs = s.executeQuery();
    // The return value of next() is not checked; the following reads assume the id matched a row.
    rs.next();
    
    lastName = rs.getString("name");
    firstName = rs.getString("vorname");
    title = rs.getString("title");
    suffixTitle = rs.getString("suffixtitle");
  }
  
  /**
   * A title takes precedence over the first name, and a suffix is joined with a comma unless it
   * starts with a space. For example, title Dr., last name Name and suffix PhD give Dr. Name, PhD.
   */
  public String getDisplayName() {
    String name;
    if (!Stuff.isEmpty(title, true)) {
      name = title + " " + lastName;
    } else if (!Stuff.isEmpty(firstName, true)) {
      name = firstName + " " + lastName;
    } else {
      name = lastName;
    }
    if (!Stuff.isEmpty(suffixTitle, true)) {
      if (!suffixTitle.startsWith(" ")) {
        name += ", ";
      }
      name += suffixTitle; 
    }
    return name.trim();
  }    
}
