// Stand-in for the host platform's collection property: an entry or multi-base-data property.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicCollectionProperty {

  private final DynamicObjectType itemType;

  public DynamicCollectionProperty(DynamicObjectType itemType) {
    this.itemType = itemType;
  }

  public DynamicObjectType getDynamicCollectionItemPropertyType() {
    return itemType;
  }
}
