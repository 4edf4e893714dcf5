package com.dorrezo.kuaidibang.comm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamTools {

	/** Reads the whole stream as UTF-8 text and closes it. */
	public static String streamToString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int len; (len = is.read(buffer)) != -1; ) {
			out.write(buffer, 0, len);
		}
		is.close();
		return out.toString("UTF-8");
	}
}
