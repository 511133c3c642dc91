package com.jalreto.elearning.model;

/**
 * Holds one coupon or coupon type. Price and score are kept as the text the server sent.
 */
public class Coupon {
    private String id;//优惠券id
    private String price;//面值
    private String score;//所需积分

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

}
