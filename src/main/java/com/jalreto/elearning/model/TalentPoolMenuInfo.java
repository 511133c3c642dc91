package com.jalreto.elearning.model;

/**
 * Holds one group of the talent pool menu.
 */
public class TalentPoolMenuInfo {
    private String id;//分组id
    private String name;//分组名称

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
