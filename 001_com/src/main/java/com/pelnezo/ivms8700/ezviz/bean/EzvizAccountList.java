/*
 * Wraps the AccountList element of EzvizAccountInfo entries for Simple XML; when that element is
 * missing, getAccountList returns null rather than an empty list.
 */
package com.pelnezo.ivms8700.ezviz.bean;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class EzvizAccountList {

	@ElementList(required=false)
    private List<EzvizAccountInfo> AccountList;

	public List<EzvizAccountInfo> getAccountList() {
		return AccountList;
	}

	public void setAccountList(List<EzvizAccountInfo> accountList) {
		AccountList = accountList;
	}
	
	@Override
	public String toString() {
		return "EzvizAccountList [AccountList=" + AccountList + "]";
	}
}
