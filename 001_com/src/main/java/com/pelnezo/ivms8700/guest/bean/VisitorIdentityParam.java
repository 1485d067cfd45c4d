/*
 * Carries the optional VisitorIdentitys element from Simple XML as unparsed text, which stays null
 * when the element is absent.
 */
package com.pelnezo.ivms8700.guest.bean;

import org.simpleframework.xml.Root;

@Root
public class VisitorIdentityParam {

    @org.simpleframework.xml.Element(required = false)
    private String VisitorIdentitys;

    public String getVisitorIdentitys() {
        return VisitorIdentitys;
    }

    public void setVisitorIdentitys(String visitorIdentitys) {
        VisitorIdentitys = visitorIdentitys;
    }

    @Override
    public String toString() {
        return "VisitorIdentityParam [VisitorIdentitys=" + VisitorIdentitys + "]";
    }

}
