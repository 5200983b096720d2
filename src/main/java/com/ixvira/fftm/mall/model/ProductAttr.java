/*
 * One selectable value of a SaleAttribute, carried with the id that identifies it.
 */
package com.ixvira.fftm.mall.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductAttr implements Serializable {

	public long id;
	public String value;
}
