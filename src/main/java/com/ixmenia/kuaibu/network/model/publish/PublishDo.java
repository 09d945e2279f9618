/*
 * Holds an item id and a module id, with a toString for display.
 */
package com.ixmenia.kuaibu.network.model.publish;

public class PublishDo {
    
    public int itemid;
    
    public int moduleid;

    /**
     * There is no separator between the pairs: itemid 7 and moduleid 5 give "itemid:7moduleid:5".
     */
    @Override
    public String toString() {
        return "itemid:" + itemid + "moduleid:" + moduleid;
    }
}
