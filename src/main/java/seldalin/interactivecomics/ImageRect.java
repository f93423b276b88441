/*
 * Holds one image placement: the bitmap, its source and destination rectangles, a resized size, a
 * mouth position and an angle, all set once by the constructor.
 */
package seldalin.interactivecomics;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

public class ImageRect {
    public String name;
    public Rect rect_src;
    public Rect rect_dst;
    public Bitmap image_bitmap;
    public Point resized_size;
    public Point mouth_position;
    public int character_angle;

    public ImageRect(String n, Rect src, Rect dst, Bitmap im, Point resized, Point mp, int angle){
        name = n;
        rect_src = src;
        rect_dst = dst;
        image_bitmap = im;
        resized_size = resized;
        mouth_position = mp;
        character_angle = angle;
    }
}
