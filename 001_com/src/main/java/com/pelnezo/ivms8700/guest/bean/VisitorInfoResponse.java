/*
 * Maps the visitor information response read by Simple XML: an integer Status, a Description
 * message carried when the request fails, and the visitor record in Params. All elements are
 * optional, so absent ones leave Status at 0 and Description or Params at null.
 */
package com.pelnezo.ivms8700.guest.bean;

import org.simpleframework.xml.Root;

@Root
public class VisitorInfoResponse {
    @org.simpleframework.xml.Element(required = false)
    private int Status;//状态值
    @org.simpleframework.xml.Element(required = false)
    private String Description;//反馈异常时携带的消息
    /**
     * Null when the response has no Params element, so callers reading visitor fields must check
     * it first.
     */
    @org.simpleframework.xml.Element(required = false)
    private VisitorInfoParam Params;

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public VisitorInfoParam getParams() {
        return Params;
    }

    public void setParams(VisitorInfoParam params) {
        Params = params;
    }

    @Override
    public String toString() {
        return "VisitorInfo [Status=" + Status + ", Description="
                + Description + ", Params=" + Params + "]";
    }


}
