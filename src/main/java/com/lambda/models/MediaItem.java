package com.lambda.models;

import java.io.File;

/**
 * A saved video: the file itself, with its media store id and the name shown in the grid.
 */
public class MediaItem extends File {
    private final long id;
    private String displayName;

    public MediaItem(long id, String displayName, String path) {
        super(path);
        this.id = id;
        this.displayName = displayName;
    }

    public long getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setName(String displayName) {
        this.displayName = displayName;
    }
}
