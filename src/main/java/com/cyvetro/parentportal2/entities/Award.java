/*
 * Plain holder for an award record. id and pictureUrl start as empty strings, so their getters
 * return non-null values even before the setters run, while name stays null until set.
 * Description, the upload timestamp and studioId have setters but no getters.
 */
package com.cyvetro.parentportal2.entities;

import java.util.Date;

/**
 * An award of the studio's catalogue; pictureUrl is relative to the image server.
 */
public class Award {
    private String id = "";
    private String name;
    private String description;
    private String pictureUrl = "";
    private Date pictureUploadedTimestamp;
    private String studioId;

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

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setPictureUploadedTimestamp(Date pictureUploadedTimestamp) {
        this.pictureUploadedTimestamp = pictureUploadedTimestamp;
    }

    public void setStudioId(String studioId) {
        this.studioId = studioId;
    }
}
