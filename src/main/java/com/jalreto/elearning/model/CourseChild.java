package com.jalreto.elearning.model;

import java.io.Serializable;

/**
 * Holds one lesson of a course. Serializable, because the lesson list travels in an Intent.
 */
public class CourseChild implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;//课时id
    private String name;//课时名称

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
