package com.dorrezo.kuaidibang.model;

import java.io.Serializable;

/**
 * A picture picked from the album.
 */
public class ImageItem implements Serializable {

	public String imageId;

	public String imagePath;
}
