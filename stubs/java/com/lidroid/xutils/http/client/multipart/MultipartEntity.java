package com.lidroid.xutils.http.client.multipart;

/**
 * STAND-IN for xUtils' multipart entity (xUtils is not served): a multipart/form-data body whose
 * parts (addPart(String, ContentBody)) httpmime encodes.
 */
public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {
}
