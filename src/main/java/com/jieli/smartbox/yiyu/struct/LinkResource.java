/*
 * One linked resource in a reply, with URL, link type, name and an ordered attribute list. ask
 * reads the attributes by position to fill Music entries, so their order is significant. Strings
 * default to empty and resAttrs to an empty list.
 */
package com.jieli.smartbox.yiyu.struct;

import java.util.ArrayList;
import java.util.List;

public class LinkResource {
    private String accessURL = "";
    private String linkType = "";

    private String resName = "";
    /**
     * Created in the constructor, so it is non-null unless set to null later.
     */
    private List<CommonAttribute> resAttrs = null;		//ResourceAttributes

    public LinkResource() {
        resAttrs = new ArrayList<>();
    }

    public String getAccessURL() {
        return accessURL;
    }

    public void setAccessURL(String accessURL) {
        this.accessURL = accessURL;
    }

    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public List<CommonAttribute> getResAttrs() {
        return resAttrs;
    }

    public void setResAttrs(List<CommonAttribute> resAttrs) {
        this.resAttrs = resAttrs;
    }

    /**
     * ask logs the resource list through this text.
     */
    @Override
    public String toString() {
        return "LinkResource{" +
                "accessURL='" + accessURL + '\'' +
                ", linkType='" + linkType + '\'' +
                ", resName='" + resName + '\'' +
                ", resAttrs=" + resAttrs +
                '}';
    }
}
