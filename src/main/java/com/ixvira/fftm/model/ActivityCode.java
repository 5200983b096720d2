/*
 * A Serializable type with no fields or methods of its own.
 */
package com.ixvira.fftm.model;

import java.io.Serializable;

public class ActivityCode implements Serializable {
}
