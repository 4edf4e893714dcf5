/*
 * Plain holder for one video's id, title, file path, size and duration, kept in public fields.
 */
package com.easemob.easeui.model;

public class VideoEntity {
    public int ID;
    public String title;
    public String filePath;
    public int size;
    public int duration;
}
