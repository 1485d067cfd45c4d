/*
 * Holds the searchCarInfo JSON reply: a status code, a description text and the Car carried in
 * Params.
 */
package com.pelnezo.ivms8700.park.bean;

/**
 * searchCarInfo 的应答（JSON）
 */
public class CarSearchResponse {
	private int Status;
	private String Description;
	private Car Params;

	public int getStatus() {
		return Status;
	}

	public String getDescription() {
		return Description;
	}

	public Car getParams() {
		return Params;
	}
}
