/*
 * Row of the item_coll table linking a saved entry to a Commodity. The entry's own key is column
 * _id, and its itemId column refers to the id of the item table.
 */
package com.ixvira.fftm.model;

import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Table(name = "item_coll")
@JsonIgnoreProperties(ignoreUnknown = true)
public class CollModel implements Serializable {

    private static final long serialVersionUID = 2557892380498832598L;

    @Id(column = "_id")
    public long id;
    
    @Foreign(column = "itemId", foreign = "id")
    public Commodity item;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Commodity getItem() {
        return item;
    }

    public void setItem(Commodity item) {
        this.item = item;
    }
    
}
