/*
 * One media folder: its name, a count, and its images.
 */
package lib.local.photo;

import java.util.List;

/**
 * 媒体库文件夹的实体类
 */
public class ImageBucket {
  public int count = 0;
  public String bucketName;
  public List<ImageItem> imageList;
}
