/*
 * Shared constants for the scanner library: integer message codes, ARGB hex color strings, and
 * user-facing text for buttons, scan hints and a camera error message. Each member is public
 * static final, so it is read directly and never changes at runtime.
 */
package com.brivedor.zxinglib;

public class Constants {
    /**
     * The seven codes are all different from each other, so a received code maps to exactly one of
     * these names.
     */
    public static final int QUIT = 1004;
    public static final int DECODE = 1003;
    public static final int DECODE_FAILED = 1002;
    public static final int DECODE_SUCCEEDED = 1001;
    public static final int RETURN_SCAN_RESULT = 1006;
    public static final int LAUNCH_PRODUCT_QUERY = 1005;
    public static final int RESTART_PREVIEW = 1007;

    /**
     * These color strings use the "#AARRGGBB" form that Color.parseColor accepts, with the first
     * byte giving the alpha.
     */
    public static final String MASKCOLOR = "#60000000";
    public static final String RESULTPOINTCOLOR = "#c0ffbd21";
    public static final String RESULTCOLOR = "#b0000000";
    public static final String LASERCOLOR = "#ffcc0000";
    public static final String STATUSCOLOR = "#ffffffff";
    public static final String BOTTONOK = "Ok";
    public static final String MSCANTOASTV1 = "将二维码/条码放入取景框内";
    public static final String MSCANTOASTV2 = "即可自动扫描";
    public static final String MSG_CAMERA_BUG = "抱歉，在拍摄时遇到了一个问题，你需要重启设备...";
}
