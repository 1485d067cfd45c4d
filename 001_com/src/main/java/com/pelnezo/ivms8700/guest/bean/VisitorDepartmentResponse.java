/*
 * Maps a response read by Simple XML: an integer Status, a Description message carried when
 * something fails, and a Params body. Every element is optional, so a missing Status stays 0 and
 * missing Description or Params stay null.
 */
package com.pelnezo.ivms8700.guest.bean;

import org.simpleframework.xml.Root;

@Root
public class VisitorDepartmentResponse {
    @org.simpleframework.xml.Element(required = false)
    private int Status;//状态值
    @org.simpleframework.xml.Element(required = false)
    private String Description;//反馈异常时携带的消息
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
