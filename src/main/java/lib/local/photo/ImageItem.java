/*
 * Holds the file path of one local image. It is Serializable so lists of images can travel as
 * Intent extras.
 */
package lib.local.photo;

import java.io.Serializable;

/**
 * 一张本地图片
 */
public class ImageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String imagePath;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
