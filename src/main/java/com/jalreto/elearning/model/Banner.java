package com.jalreto.elearning.model;

/**
 * Holds one banner picture and the page it opens.
 */
public class Banner {
    private String pic;//图片地址
    private String url;//链接地址
    private String id;//id

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
