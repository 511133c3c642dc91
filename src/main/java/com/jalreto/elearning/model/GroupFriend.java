package com.jalreto.elearning.model;

import java.util.List;

/**
 * Holds one group of the expandable course menu or download list: a name and its child rows.
 * Built by hand, not from JSON.
 */
public class GroupFriend {
    private String groupName;//分组名称
    private List<CourseMenu> groupChild;//分组子项

    public GroupFriend() {
    }

    public GroupFriend(String groupName, List<CourseMenu> groupChild) {
        this.groupName = groupName;
        this.groupChild = groupChild;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupChild(List<CourseMenu> groupChild) {
        this.groupChild = groupChild;
    }

    public CourseMenu getChild(int position) {
        return groupChild.get(position);
    }

    public int getChildSize() {
        return groupChild.size();
    }

}
