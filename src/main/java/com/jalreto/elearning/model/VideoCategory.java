/*
 * Plain mutable bean of three Strings, each with a getter and setter and no logic.
 */
package com.jalreto.elearning.model;

/**
 * Holds one entry of the video spinner.
 */
public class VideoCategory {
    private String id;//id
    /**
     * A separate key from id; nothing here links the two.
     */
    private String resourceId;//资源id
    private String name;//名称

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
