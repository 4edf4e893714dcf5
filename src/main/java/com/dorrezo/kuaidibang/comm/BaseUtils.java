/*
 * Helpers for the app's common chores: checking phone numbers, picking login cookies out of a
 * header, shrinking and saving photos, cropping bitmaps to a rounded square or a circle,
 * reformatting compact timestamps and turning a bitmap into PNG bytes. The methods are independent
 * static calls and share no state. compressImageWrite is the one that combines steps: it
 * downsamples through comp and then writes the result under Constant.FILE_PATH.
 */
package com.dorrezo.kuaidibang.comm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseUtils {
    private static final String DATE_1 = "yyyyMMddHHmmss";
    private static final String DATE_2 = "yyyyMMddHHmm";

    /**
     * Matches an 11-digit number whose first three digits fit one of the 13x, 15x or 18x groups,
     * followed by eight more digits; a null argument throws from Pattern.matcher.
     */
    public static boolean isMobileNO(String mobiles) {
        final Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");

        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * Keeps only the userToken, userType and uid parts of a cookie string, with any "Path=/" text
     * removed from each part, and returns them joined in their original order; empty or null input
     * returns null.
     */
    public static String findToken(String cookies) {
        if (TextUtils.isEmpty(cookies)) {
            return null;
        } else {
            String[] strs = cookies.split(";");
            StringBuffer sb = new StringBuffer();

            for (String str : strs) {
                String temp = str.trim().replace("Path=/", "");

                if (temp.startsWith("userToken")) {
                    sb.append(temp).append(";");
                } else if (temp.startsWith("HttpOnlyuserToken")) {
                    sb.append(temp.replace("HttpOnlyuserToken", "userToken")).append(";");
                } else if (temp.startsWith("userType")) {
                    sb.append(temp).append(";");
                } else if (temp.startsWith("uid")) {
                    // uid gets no trailing separator, unlike the other kept parts.
                    sb.append(temp);
                }
            }

            return sb.toString();
        }
    }

    /**
     * Returns "" for a null image and creates no file; otherwise it replaces any existing file
     * named by id and returns its path.
     */
    public static String compressImageWrite(Bitmap image, String id) throws IOException {
        File file = new File(String.format(Constant.FILE_PATH, id));

        if (image == null) {
            return "";
        } else {
            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();
            // Downsampling happens before the write, so the saved JPEG is already the reduced
            // bitmap, encoded at full quality.
            Bitmap bitmap = comp(image);

            FileOutputStream fos = new FileOutputStream(file);
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.writeTo(fos);
            } finally {
                fos.close();
            }

            return file.getPath();
        }
    }

    /**
     * Re-encodes the image as JPEG at quality 80, reads only its size, then decodes it again with
     * a whole-number sample size so the longer side lands near 300 px or a little above.
     */
    private static Bitmap comp(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        //开始读入图片，此时把options.inJustDecodeBounds 设回true.
        BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 300f;
        float ww = 300f;
        int be = 1;//be=1表示不缩放
        // Example: 1200x800 is wide, so be = 1200/300 = 4; 500x700 is tall, so be = 700/300 = 2; a
        // 200x100 image fails both tests and keeps be = 1.
        if (w >= h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        // Guards against a zero or negative factor; BitmapFactory may also round the factor down
        // to a power of two.
        if (be <= 0) {
            be = 1;
        }
        newOpts.inSampleSize = be;//设置缩放比例
        //设置内存。
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        //重新读入图片，注意，此时已经把options.inJustDecodeBounds 设回false 了
        isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, newOpts);
    }

    /**
     * Builds a square bitmap as wide as the shorter side and paints a white rounded square with 10
     * px corners as a mask; SRC_IN then keeps the image only inside that mask. Because the image
     * is drawn at 0,0, larger images are cropped to their top-left square, not the centre.
     */
    public static Bitmap bitmapRound(Bitmap img) {
        if (img == null) {
            return null;
        } else {
            int w = img.getWidth();
            int h = img.getHeight();
            int size = w <= h ? w : h;
            Paint p = new Paint();
            p.setColor(Color.WHITE);
            p.setAntiAlias(false);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawRoundRect(new RectF(0, 0, size, size), 10f, 10f, p);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(img, 0, 0, p);
            // These paint changes happen after the last draw, so they have no effect on the
            // returned bitmap.
            p.setXfermode(null);
            p.setStrokeWidth(10);
            p.setStyle(Paint.Style.STROKE);
            return bitmap;
        }
    }

    /**
     * Works like bitmapRound but with a circle as the mask; size/2 uses integer division, so for
     * size 101 the centre and radius are both 50.
     */
    public static Bitmap bitmapCircle(Bitmap img) {
        if (img == null) {
            return null;
        } else {
            int w = img.getWidth();
            int h = img.getHeight();
            int size = w <= h ? w : h;
            Paint p = new Paint();
            p.setColor(Color.WHITE);
            p.setAntiAlias(false);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawCircle(size / 2, size / 2, size / 2, p);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(img, 0, 0, p);
            p.setXfermode(null);
            p.setStrokeWidth(10);
            p.setStyle(Paint.Style.STROKE);
            return bitmap;
        }
    }

    /**
     * Turns a 14-digit yyyyMMddHHmmss string into month-day hour:minute text; empty or null input,
     * or text that fails to parse, gives null.
     */
    public static String formatDate(String dateStr) {
        String result = null;

        if (!TextUtils.isEmpty(dateStr)) {
            try {
                result = DateFormat.format("MM-dd HH:mm", new SimpleDateFormat(DATE_1).parse(dateStr)).toString();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Works like formatDate but expects the 12-digit yyyyMMddHHmm form with no seconds.
     */
    public static String formatDate1(String dateStr) {
        String result = null;

        if (!TextUtils.isEmpty(dateStr)) {
            try {
                result = DateFormat.format("MM-dd HH:mm", new SimpleDateFormat(DATE_2).parse(dateStr)).toString();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * PNG is lossless, so the quality value of 100 is ignored; null input returns null.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        } else {
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);

            return os.toByteArray();
        }
    }

}
