package com.obletec.bplusc.httpservice.model;

/**
 * One welcome (splash) picture: its id, where the image is fetched from, the page a tap on it
 * opens, and its description. Stored by WelcomeInfoDb, shown by the intro pages.
 */
public class WelcomeImage {

    private String imageId;
    private String imageUrl;
    private String imageLink;
    private String imageDescription;

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public String getImageDescription() {
        return imageDescription;
    }

    public void setImageDescription(String imageDescription) {
        this.imageDescription = imageDescription;
    }

    /** The page a tap on the picture opens: its link. */
    public String getClickUrl() {
        return imageLink;
    }
}
