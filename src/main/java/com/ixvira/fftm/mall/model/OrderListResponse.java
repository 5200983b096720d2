/*
 * Binds PageResponse to OrderModel so that Jackson has a concrete element type for the page's
 * result list.
 */
package com.ixvira.fftm.mall.model;

import com.ixvira.fftm.model.PageResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderListResponse extends PageResponse<OrderModel> {
}
