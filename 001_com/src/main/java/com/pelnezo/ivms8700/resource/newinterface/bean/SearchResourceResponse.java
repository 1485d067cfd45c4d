/*
 * Holds the reply to searchResource: a status code, its description, and Params carrying a total
 * count and a list of SubResourceNodeBean nodes, of which only the list has a getter.
 */
package com.pelnezo.ivms8700.resource.newinterface.bean;

import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;

import java.util.ArrayList;

/**
 * searchResource 的应答
 */
public class SearchResourceResponse {
	private int Status;
	private String Description;
	private Params Params;

	public int getStatus() {
		return Status;
	}

	public String getDescription() {
		return Description;
	}

	public Params getParams() {
		return Params;
	}

	public static class Params {
		private int TotalCount;
		private ArrayList<SubResourceNodeBean> List;

		/**
		 * Returns the field as it stands, so it is null when the reply held no list.
		 */
		public ArrayList<SubResourceNodeBean> getList() {
			return List;
		}
	}
}
