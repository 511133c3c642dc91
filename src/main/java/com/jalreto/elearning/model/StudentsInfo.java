/*
 * Plain mutable bean of three Strings, each with a getter and setter and no logic.
 */
package com.jalreto.elearning.model;

/**
 * Holds one student of a course.
 */
public class StudentsInfo {
    private String id;//学员id
    /**
     * Spelled as it stands, and so are its accessors, getNikename and setNikename.
     */
    private String nikename;//学员昵称
    private String pic;//学员头像

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNikename() {
        return nikename;
    }

    public void setNikename(String nikename) {
        this.nikename = nikename;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

}
