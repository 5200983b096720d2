/*
 * A carousel entry pairing a picture string with a path; unknown fields are skipped.
 */
package com.ixvira.fftm.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShufflingModel implements Serializable {

	public String picUrl;
	public String path;
}
