/*
 * An item with an id, a name, a flag, an owning area and a description, ordered for sorting by
 * compareWith. Equality and hashing use the id alone.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.Serializable;

public class SortableItem2 implements Serializable, Comparable {
    Integer id;
    String name;
    Boolean flag;
    Area2 owner;
    String description;

    SortableItem2() {
    }

    public SortableItem2(String s, Boolean flag, Area2 owner, String description) {
      this.name=s;
      this.flag=flag;
      this.owner=owner;
      this.description=description;
    }
    public Integer getId()
    {
      return id;
    }
    public String getName()
    {
      return this.name;
    }
    public Boolean getFlag()
    {
      return this.flag;
    }
  public String getDescription() {
    return description;
  }

  @Override
    public boolean equals(Object o2) {
      if(this == o2) {
        return true;
      }
      if(!(o2 instanceof SortableItem2)) {
        return false;
      }
      // An item without an id equals only itself, even when compared with another item that has no
      // id.
      if(this.id==null) {
        return false;
      }

      SortableItem2 o=(SortableItem2)o2;
      if(!this.id.equals(o.id)) {
        return false;
      }

      return true;
    }

  @Override
  public int hashCode() {
    return id != null ? id.hashCode() : 0;
  }

  /**
   * Orders items by: a missing id on this item first, then the root area's id first, then by owner
   * when both owners are set and differ, then by a loose name comparison, and last by id. Example:
   * same owner, equal names and ids 7 and 3 give signum(4) = 1, so 7 sorts after 3.
   */
  public int compareWith(SortableItem2 si) {
    if(this.id==null) {
      return -1;
    }
    if(si.id==null) {
      return 1;
    }

    if(this.id.equals(Area2.ROOT_ID)&&this.id.equals(si.id)) {
      return 0;
    }
    if(this.id.equals(Area2.ROOT_ID)) {
      return -1;
    }
    if(si.id.equals(Area2.ROOT_ID)) {
      return 1;
    }

    if((this.owner!=null)&&(si.owner!=null)&&!this.owner.equals(si.owner)) {
      return this.owner.compareWith(si.owner);
    }

    int res=Messages.compareLoosely(this.name, si.name);

    if(res!=0) {
      return res;
    }
    else {
      return (int)Math.signum(this.id-si.id);
    }
  }

    /**
     * The name is limited to 50 characters.
     */
    public void truncateName() {
      name = Stuff.limitLength(name, 50);
    }

    @Override
    public int compareTo(Object obj) {
      return compareWith((SortableItem2)obj);
    }
  }
