package com.velrotor.reader.base.model;

import com.squareup.moshi.Json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The front page of a section of an announced issue, in several resolutions.
 */
public class ProvisionalSectionFrontPage implements Serializable {
    @Json(name = "page_number")
    private int pageNumber;
    private List<ProvisionalImage> images = new ArrayList<>();

    public int getPageNumber() {
        return pageNumber;
    }

    /** @return the largest of its images, or null when it has none */
    public ProvisionalImage findImageWithHighestResolution() {
        ProvisionalImage largest = null;
        for (ProvisionalImage image : images) {
            // Compares pixel areas, and on a tie the earlier image stays: 800x600 (480000) beats
            // 600x700 (420000).
            if (largest == null || image.getWidth() * image.getHeight() > largest.getWidth() * largest.getHeight()) {
                largest = image;
            }
        }
        return largest;
    }
}
