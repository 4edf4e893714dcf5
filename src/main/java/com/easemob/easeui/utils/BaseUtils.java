/*
 * Static helpers that each work alone: a mobile-number check, reading login fields out of a
 * cookie, shrinking and saving a bitmap, square and circle masking, reformatting timestamps and
 * PNG encoding. The only shared state is the two parse patterns. compressImageWrite uses the
 * private comp to downscale and Constant.FILE_PATH to build its target path. Most helpers return
 * null for missing input instead of throwing; compressImageWrite returns "" instead.
 */
package com.easemob.easeui.utils;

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
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseUtils {
    private static final String DATE_1 = "yyyyMMddHHmmss";
    private static final String DATE_2 = "yyyyMMddHHmm";

    // 校验11位手机号（13x、15x（除154）、18x 号段）
    public static boolean isMobileNO(String mobiles) {
        // matches() needs the whole string to fit, so a bare 11-digit number passes but one with a
        // +86 prefix or spaces fails. The class [^4,\\D] accepts any digit except 4 after 15. A
        // null argument makes matcher throw.
        Pattern pattern = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
        Matcher matcher = pattern.matcher(mobiles);
        return matcher.matches();
    }

    /**
     * 取出Cookie的Token值
     */
    public static String findToken(String cookie) {
        // Stays null for a null or empty cookie. A non-empty cookie with none of the wanted fields
        // gives "".
        String tokens = null;

        if (!TextUtils.isEmpty(cookie)) {
            String[] cks = cookie.split(";");
            StringBuffer sb = new StringBuffer();

            for (String ck : cks) {
                // Trimming and deleting "Path=/" lets each field be matched by its prefix. For
                // example, "userToken=a; Path=/; uid=7" splits into "userToken=a", "" and "uid=7",
                // and the result is "userToken=a;uid=7".
                String temp = ck.trim().replace("Path=/", "");

                if (temp.startsWith("userToken")) {
                    sb.append(temp).append(";");
                } else if (temp.startsWith("HttpOnlyuserToken")) {
                    // The HttpOnly-prefixed token is renamed to userToken, so the result uses one
                    // name in both cases.
                    sb.append(temp.replace("HttpOnlyuserToken", "userToken")).append(";");
                } else if (temp.startsWith("userType")) {
                    sb.append(temp).append(";");
                } else if (temp.startsWith("uid")) {
                    // Fields are kept in cookie order. A prefix test also accepts longer names
                    // such as "uidx=1". uid is appended without a trailing semicolon.
                    sb.append(temp);
                }
            }
            tokens = sb.toString();
        }
        return tokens;
    }

    /**
     * 图片压缩存储（不压缩图片大小，只减少图片分辨率）
     */
    public static String compressImageWrite(Bitmap bitmap, String fileName) throws IOException {
        // The path is Constant.FILE_PATH with fileName put in place of %s. The parent directory is
        // not created here, so createNewFile throws IOException when it is missing.
        File f = new File(String.format(Constant.FILE_PATH, fileName));

        if (bitmap == null) {
            return "";
        } else {
            // Any existing file with that name is deleted before the bitmap is processed, so it is
            // gone even if a later step fails.
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();

            // Downscaled copy from comp. It is written as JPEG at quality 100, so the size saving
            // comes from having fewer pixels.
            Bitmap bmp = comp(bitmap);
            FileOutputStream fos = new FileOutputStream(f);
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.writeTo(fos);
            } finally {
                // Closing in finally releases the file handle even when compress or writeTo
                // throws.
                fos.close();
            }
            return f.getPath();
        }
    }

    /**
     * 图片压缩方法实现
     */
    private static Bitmap comp(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Re-encoding to JPEG at quality 80 drops any alpha channel. It also gives a byte source
        // that can be decoded twice.
        image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());

        //只读取图片尺寸大小,并不把图片读入内存
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight.
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(isBm, null, newOpts);

        // Must be reset, or the second decode would again return no pixels.
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        //设置分辨率
        float hh = 300;
        float ww = 300;

        //缩放比
        int be = 1;
        // Only a longer side above 300 sets the factor: 1200x800 gives 1200/300 = 4, and a
        // square 600x600 gives 2.
        if (w >= h && w > ww) {
            //如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            //如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        // Keeps the sample factor at 1 or more.
        if (be <= 0) {
            be = 1;
        }
        newOpts.inSampleSize = be;//设置缩放比例
        //设置图片解码格式
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        //重新读入图片
        isBm = new ByteArrayInputStream(baos.toByteArray());
        // A fresh stream is needed because the bounds pass consumed the first one. RGB_565 uses 2
        // bytes per pixel instead of 4, which halves the memory for the result.
        return BitmapFactory.decodeStream(isBm, null, newOpts);
    }

    /**
     * 把图片变成圆角
     *
     * @param img 需要修改的图片
     * @return 圆角图片
     */
    public static Bitmap bitmapRound(Bitmap img) {
        if (img == null) {
            return null;
        }

        int width = img.getWidth();
        // The output is a square on the shorter side. For example, 400x300 gives 300x300, and
        // drawing at 0,0 keeps the top-left 300x300 of the image rather than centring it.
        int size = img.getHeight() <= width ? img.getHeight() : width;

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // With antialiasing off the mask has no partly transparent edge pixels, so the rounded
        // edges are hard.
        paint.setAntiAlias(false);
        Bitmap roundCorners = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        //创建一个以原始图片短边为边长的正方形位图
        //创建一个带有指定Bitmap的Canvas实例
        Canvas canvas = new Canvas(roundCorners);
        //画一个矩形（方形）
        RectF rectF = new RectF(0, 0, size, size);
        //画一个圆角矩形
        canvas.drawRoundRect(rectF, 10, 10, paint);

        //设置图像混合模式
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // SRC_IN keeps image pixels only where the white rounded rectangle was drawn, so the
        // cut-off corners stay transparent.
        canvas.drawBitmap(img, 0, 0, paint);

        paint.setXfermode(null);
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.STROKE);

        return roundCorners;
    }

    /**
     * 把图片变成圆形
     *
     * @param img 需要修改的图片
     * @return 圆形图片
     */
    public static Bitmap bitmapCircle(Bitmap img) {
        if (img == null) {
            return null;
        }

        int width = img.getWidth();
        int size = img.getHeight() <= width ? img.getHeight() : width;

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(false);
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        //创建一个以原始图片短边为边长的正方形位图
        //创建一个带有指定Bitmap的Canvas实例
        Canvas canvas = new Canvas(circle);
        // This uses integer halving. An odd size such as 301 gives a centre and radius of 150, so
        // the circle stops short of the last column and row.
        canvas.drawCircle(size / 2, size / 2, size / 2, paint);

        //设置图像混合模式
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // As in bitmapRound, SRC_IN keeps only the image pixels inside the circle and leaves the
        // rest transparent.
        canvas.drawBitmap(img, 0, 0, paint);

        paint.setXfermode(null);
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.STROKE);

        return circle;
    }

    /**
     * 格式化时间为"MM-dd HH:mm"
     *
     * @param time 时间字符串
     */
    public static String formatDate(String time) {
        // Returns null for empty input or for text that does not parse. Input is read in DATE_1
        // order, 14 digits from year down to second, and the output drops the year and seconds.
        String date = null;

        if (!TextUtils.isEmpty(time)) {
            // SimpleDateFormat is lenient by default, and parse reads from the start of the text.
            // So out-of-range fields roll over into the next field, and trailing characters are
            // ignored.
            SimpleDateFormat format = new SimpleDateFormat(DATE_1);
            try {
                Date d = format.parse(time);
                date = DateFormat.format("MM-dd HH:mm", d).toString();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    /**
     * Works like formatDate but reads the 12-digit DATE_2 form, which ends at minutes.
     */
    public static String formatDate1(String time) {
        String date = null;

        if (!TextUtils.isEmpty(time)) {
            SimpleDateFormat format = new SimpleDateFormat(DATE_2);
            try {
                Date d = format.parse(time);
                date = DateFormat.format("MM-dd HH:mm", d).toString();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    /**
     * 将Bitmap转化成byte数据
     *
     * @param bitmap Bitmap
     * @return byte数据
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect. Transparency is kept,
            // unlike on the JPEG path in comp.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            return baos.toByteArray();
        }
    }
}
