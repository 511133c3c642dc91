package com.jalreto.elearning.model;

/**
 * Holds one subject score of a student.
 */
public class Scores {
    private String name;//科目
    private String score;//分数

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

}
