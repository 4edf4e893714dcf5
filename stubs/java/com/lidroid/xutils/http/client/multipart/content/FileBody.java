package com.lidroid.xutils.http.client.multipart.content;

import java.io.File;

/**
 * STAND-IN for xUtils' file part (xUtils is not served): the file's bytes as a part with its
 * file name, encoded by httpmime.
 */
public class FileBody extends org.apache.http.entity.mime.content.FileBody {

    public FileBody(File file) {
        super(file);
    }
}
