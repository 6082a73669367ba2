/*
 * Serializable bean mirroring the linkResources part of a service reply. Each resource carries an
 * access URL, link type, name and a list of name/value attributes, the same shape as LinkResource
 * and CommonAttribute in the struct package. Fields start as null and are filled only through the
 * setters or by a deserializer.
 */
package com.jieli.smartbox.yiyu;

import java.io.Serializable;
import java.util.List;

public class ResBean  implements Serializable {


    /**
     * Null until set, so callers must check before iterating.
     */
    private List<LinkResourcesBean> linkResources;

    public List<LinkResourcesBean> getLinkResources() {
        return linkResources;
    }

    public void setLinkResources(List<LinkResourcesBean> linkResources) {
        this.linkResources = linkResources;
    }

    @Override
    public String toString() {
        // Prints the list through each element's toString.
        return "ResBean{" +
                "linkResources=" + linkResources +
                '}';
    }

    /**
     * One linked resource; it is not Serializable itself, so serializing a ResBean whose list
     * holds these would fail.
     */
    public static class LinkResourcesBean {
        private String accessURL;
        private String linkType;
        private String resName;
        private List<ResAttrsBean> resAttrs;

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

        public List<ResAttrsBean> getResAttrs() {
            return resAttrs;
        }

        public void setResAttrs(List<ResAttrsBean> resAttrs) {
            this.resAttrs = resAttrs;
        }

        /**
         * A single attribute as a name/value string pair.
         */
        public static class ResAttrsBean {
            private String attrName;
            private String attrValue;

            public String getAttrName() {
                return attrName;
            }

            public void setAttrName(String attrName) {
                this.attrName = attrName;
            }

            public String getAttrValue() {
                return attrValue;
            }

            public void setAttrValue(String attrValue) {
                this.attrValue = attrValue;
            }
        }
    }
}
