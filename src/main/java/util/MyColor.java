/*
 * Holds fixed ARGB color values as static ints. Each is parsed once from a hex string when the
 * class loads, so callers can pass them straight to Android drawing APIs.
 */
package util;

import android.graphics.Color;

public class MyColor {

    /**
     * 颜色定义(可根据实际项目自行定义)
     */

    public static int smoke_white = Color.parseColor("#F5F5F5");
    public static int white = Color.parseColor("#FFFFFF");
    public static int black = Color.parseColor("#000000");
    /**
     * Alpha byte 00 makes this fully see-through, so the white RGB part never shows.
     */
    public static int transparent = Color.parseColor("#00FFFFFF");//#00FFFFFF


    public static int light_red = Color.parseColor("#FF6347");
    public static int dark_red = Color.parseColor("#E34040");
    public static int green = Color.parseColor("#28B779");//#28B779
    public static int light_green = Color.parseColor("#3DC24B");//#3DC24B
    public static int dark_green = Color.parseColor("#228B22");//#228B22
    public static int light_blue = Color.parseColor("#15A9DB");
    public static int dark_blue = Color.parseColor("#4169E1");
    public static int light_yellow = Color.parseColor("#FFD700");//#FFD700
    public static int dark_yellow = Color.parseColor("#FFA500");//#FFA500

    public static int light_gray = Color.parseColor("#DDDDDD");//#DDDDDD
    public static int dark_gray = Color.parseColor("#A9A9A9");//#A9A9A9
}
