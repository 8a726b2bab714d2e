// Stand-in for the host platform's collection of data objects of one item type.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

  private final DynamicObjectType itemType;

  /** The parent is the object that will hold the collection. */
  public DynamicObjectCollection(DynamicObjectType itemType, Object parent) {
    this.itemType = itemType;
  }
}
