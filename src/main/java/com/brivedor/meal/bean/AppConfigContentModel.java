/*
 * Holds the two id lists, topUserList and ignoreUserList, that make up a user's configuration
 * content; the getters and setters read and write the public fields directly, so either list may
 * be null.
 */
package com.brivedor.meal.bean;

import java.io.Serializable;
import java.util.List;

public class AppConfigContentModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public List<Long> topUserList;

    public List<Long> ignoreUserList;

    public List<Long> getTopUserList() {
        return topUserList;
    }

    public void setTopUserList(List<Long> topUserList) {
        this.topUserList = topUserList;
    }

    public List<Long> getIgnoreUserList() {
        return ignoreUserList;
    }

    public void setIgnoreUserList(List<Long> ignoreUserList) {
        this.ignoreUserList = ignoreUserList;
    }
}
