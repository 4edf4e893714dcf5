/*
 * Plain data holder for a named group of images: a name, an image list and a separate count field.
 */
package com.dorrezo.kuaidibang.utils;

import com.dorrezo.kuaidibang.model.ImageItem;

import java.util.List;

public class ImageBucket {
	public int count = 0;  // 文件个数
	public String bucketName;
	public List<ImageItem> imageList; // 图片地址列表
}
