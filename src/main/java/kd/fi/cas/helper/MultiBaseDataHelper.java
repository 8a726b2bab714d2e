/*
 * Builds the row collection for a multi-select base data property. It casts the named property to
 * a collection property, creates one item of that type for each base data object, and returns the
 * collection with the bill as its parent. The bill itself is left unchanged, so the caller must
 * set the result; an empty array gives an empty collection.
 */
package kd.fi.cas.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * 多选基础资料帮助类
 */
public class MultiBaseDataHelper {

    /**
     * 生成多选基础资料属性的值：每个基础资料一行，基础资料存于行的fbasedataid
     */
    public static DynamicObjectCollection generateMultiPropValue(DynamicObject bill, String prop, DynamicObject[] baseDatas) {
        DynamicObjectType itemType = ((DynamicCollectionProperty) bill.getDataEntityType().getProperty(prop))
                .getDynamicCollectionItemPropertyType();
        DynamicObjectCollection items = new DynamicObjectCollection(itemType, bill);
        for (DynamicObject baseData : baseDatas) {
            DynamicObject item = new DynamicObject(itemType);
            item.set("fbasedataid", baseData);
            items.add(item);
        }
        return items;
    }
}
