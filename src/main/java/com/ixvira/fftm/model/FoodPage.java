/*
 * Food page payload bundling a ShufflingModel, the special topic list and the hot item list;
 * Jackson skips JSON fields not declared here.
 */
package com.ixvira.fftm.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FoodPage implements Serializable {

	private static final long serialVersionUID = 2532589574486517913L;
	
	public ShufflingModel shufflingModel;
	
	public List<SpecialTopic> specialTopics;
	
	/**
	 * Reuses Commodity, so each hot item offers the same price, picture and source helpers as
	 * other items.
	 */
	public List<Commodity> hotItems;
	
	public ShufflingModel getShufflingModel() {
		return shufflingModel;
	}
	
	public void setShufflingModel(ShufflingModel shufflingModel) {
		this.shufflingModel = shufflingModel;
	}
	
	public List<SpecialTopic> getSpecialTopics() {
		return specialTopics;
	}
	
	public void setSpecialTopics(List<SpecialTopic> specialTopics) {
		this.specialTopics = specialTopics;
	}
	
	public List<Commodity> getHotItems() {
		return hotItems;
	}
	
	public void setHotItems(List<Commodity> hotItems) {
		this.hotItems = hotItems;
	}
	
}
