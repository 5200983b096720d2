/*
 * A minimal Jackson-mapped user with only an id and a phone string.
 */
package com.ixvira.fftm.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class User implements Serializable {

	public long id;
	public String phone;
}
