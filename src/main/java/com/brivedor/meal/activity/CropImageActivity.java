/*
 * Loads a local image into a crop view, lets the user pick a region, and writes the cropped result
 * to a target file before returning to the caller. onCreate reads the source and target paths from
 * the intent extras "sor" and "tar", decodes the source at reduced size and hands it to the crop
 * view. Pressing the crop button checks the crop width, then starts CompressThread. That thread
 * crops again off the main thread, shrinks the bitmap with imageZoom until its PNG encoding is at
 * most 150 KB, and saves it through saveBitmap. It reports through updateHandler, which sets
 * RESULT_OK or RESULT_CANCELED and closes the activity.
 */
package com.brivedor.meal.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brivedor.meal.R;
import com.brivedor.meal.utils.FileUtil;
import com.brivedor.meal.utils.ImageUtils;
import com.brivedor.meal.view.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImageActivity extends BaseActivity {

    /**
     * Passed as both the width and the height of the aspect ratio, giving 10:10, a square frame.
     */
    private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
    private Button cleButton;
    private Button cropButton;
    /**
     * 提示弹窗按钮监听，点击确定后关闭页面
     */
    private DialogInterface.OnClickListener mClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Holds the latest crop result; it is written both by the button handler on the main thread
     * and by CompressThread on a background thread.
     */
    Bitmap croppedImage;
    CropImageView cropImageView = null;
    /**
     * Static, so its value outlives a single activity instance; onCreate resets it to false as
     * soon as it reads it as true.
     */
    private static boolean isScale = false;
    private static final String TAG = "CropImageActivity";
    private String sorPath = null;
    private String tarPath = null;
    private Uri sorUri = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_kakao);
        setContentTitle("头像裁剪", R.color.apptitle_color);
        setLeftTextBtn("返回", R.drawable.m_backbutton, R.color.apptitle_color);
        // The intent must carry a Bundle with a "sor" path; that path becomes a file Uri here and
        // is read again for Exif data below.
        sorPath = this.getIntent().getExtras().getString("sor");
        tarPath = this.getIntent().getExtras().getString("tar");
        sorUri = Uri.fromFile(new File(sorPath));
        Log.i(TAG, "原图：" + sorPath);
        Log.i(TAG, "目标：" + tarPath);
        cropImageView = (CropImageView) findViewById(R.id.CropImageView);
        Bitmap source = decodeUriAsBitmap(sorUri);
        // A null bitmap means the source could not be opened or decoded, so the user is told and
        // the activity closes before the crop view is touched.
        if (source == null) {
            Toast.makeText(getApplicationContext(), "图片加载失败", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // The Exif data is read from the same source path and passed with the bitmap; if reading
        // it throws, the bitmap is set without it.
        try {
            cropImageView.setImageBitmap(
                    source, new ExifInterface(sorPath));
        } catch (IOException e) {
            e.printStackTrace();
            cropImageView.setImageBitmap(
                    source);
        }
        cropImageView.setFixedAspectRatio(false);
        cropImageView.setAspectRatio(
                DEFAULT_ASPECT_RATIO_VALUES, DEFAULT_ASPECT_RATIO_VALUES);
        // When the flag is set, a dialog asks for another image and closes the activity on
        // confirm, the crop view is stretched to fill its parent and a tip view is shown; the flag
        // is cleared first so the next launch does not repeat this.
        if (isScale) {
            isScale = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("您选择的图片太小,换一张吧");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            AlertDialog alert = builder.create();
            alert.setButton(AlertDialog.BUTTON_POSITIVE, "好的", mClickListener);
            alert.show();
            cropImageView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));
            findViewById(R.id.crop_tips).setVisibility(View.VISIBLE);
        }

        cropButton = (Button) findViewById(R.id.btn_crop);
        cleButton = (Button) findViewById(R.id.btn_cancle);
        // The activity itself is the listener, so both buttons land in onClick below.
        cropButton.setOnClickListener(this);
        cleButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; the title bar back button id is also handled
        // here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_cancle:
                finish();
                break;
            case R.id.btn_crop:
                croppedImage = cropImageView.getCroppedImage();
                // Crops under 150 pixels wide are rejected with a toast and the user can adjust
                // and try again; an accepted crop is taken again inside CompressThread.
                if (croppedImage.getWidth() < 150) {
                    Toast.makeText(getApplicationContext(), "选取的图片太小,请重新裁剪", Toast.LENGTH_LONG).show();
                } else {
                    new Thread(new CompressThread()).start();
                    // Both buttons stop responding and the crop button is relabelled while the
                    // thread runs, so a second tap cannot start another save; the activity ends
                    // when updateHandler receives the thread's message.
                    cropButton.setText("正在处理...");
                    cropButton.setClickable(false);
                    cleButton.setClickable(false);
                }
                break;
            case R.id.base_title_btnleftll:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * 加载图片url 转化成bitmap
     *
     * @param uri
     * @return Bitmap
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            //由于我们裁剪截取出来的图片，要进行压缩(缩小)，所以bitmap的必须实例化成小图的 ，以便减少内存消耗
            // 这里我们取得原图的四分之一 就可以了
            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
            // inSampleSize 2 decodes at half width and half height, a quarter of the pixels; if
            // the result is under 300 high, the image is decoded again at full size. For example,
            // a 1000x500 source decodes as 500x250, which is under 300 high, so it is reloaded at
            // 1000x500.
            bmpFactoryOptions.inSampleSize = 2;
            Bitmap decoded = ImageUtils.decodeUri(getContentResolver(), uri, bmpFactoryOptions);
            //缩小后高度不足300时，按原图重新加载
            if (decoded != null && decoded.getHeight() < 300) {
                bmpFactoryOptions.inSampleSize = 1;  //原图
                decoded = ImageUtils.decodeUri(getContentResolver(), uri, bmpFactoryOptions);
            }
            // The result is null when the file is not found or when decoding returns null.
            bitmap = decoded;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 保持图片
     *
     * @param bm 图源bitmap
     * @param f  file文件
     */
    public void saveBitmap(Bitmap bm, File f) {
        // Any existing file is removed first, so afterwards the file exists only if the PNG was
        // written: a false return from compress or an IO exception deletes it again.
        // CompressThread relies on this to choose between success and failure.
        if (f.exists()) {
            f.delete();
        }
        FileOutputStream out = null;
        try {
            // The quality value 100 has no effect for PNG, which is lossless.
            Bitmap bitmap = imageZoom(bm);
            out = new FileOutputStream(f);
            //以png的格式输出到文件中，文件后缀要是.png结尾
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            // Closed and nulled here so the closeQuietly in finally has nothing left to close on
            // success.
            out = null;
            // When no shrinking was needed imageZoom returns its input, so this recycle then frees
            // the bitmap that was passed in.
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (!written) {
                f.delete();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            f.delete();
        } catch (IOException e) {
            e.printStackTrace();
            f.delete();
        } finally {
            FileUtil.closeQuietly(out);
        }
    }


    /**
     * 图片压缩
     *
     * @param bitmap
     * @return
     */
    public static Bitmap imageZoom(Bitmap bitmap) {
        //判断图片大小 图片最大不可以超过150KB   对图片进行压缩
        double maxSize = 150.00; //单位为k
        //将bitmap放至数组中，意在bitmap的大小（与实际读取的原文件要大）
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Measures the bitmap by encoding it as PNG in memory; mid is the byte count divided by
        // 1024 in integer arithmetic, so 153,599 bytes count as 149 KB.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        //将字节换成KB
        double mid = b.length / 1024;
        Log.i(TAG, "bitmap size:" + mid + "k");
        if (mid > maxSize) {
            //获取bitmap大小 是允许最大大小的多少倍
            Log.i(TAG, "开始压缩");
            // Area grows with the square of each side, so both sides are divided by the square
            // root of the ratio: a 600 KB encoding gives i = 4, and the width and height are
            // halved. The recursive call measures the result again and repeats until the encoding
            // is at most 150 KB.
            double i = mid / maxSize;
            //开始压缩  此处用到平方根 将宽带和高度压缩掉对应的平方根倍
            //（1.保持刻度和高度和原bitmap比率一致，压缩后也达到了最大大小占用空间的大小）
            bitmap = zoomImage(bitmap, bitmap.getWidth() / Math.sqrt(i), bitmap.getHeight() / Math.sqrt(i));
            bitmap = imageZoom(bitmap);
        }
        return bitmap;
    }

    /***
     * 图片按比例大小压缩方法
     *
     * @param bgimage   根据Bitmap图片压缩
     * @param newWidth  目标宽度
     * @param newHeight
     * @return
     */
    public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        // Each factor is target size over current size on its axis; 1000x800 scaled to 500x400
        // gives 0.5 and 0.5. createBitmap applies the matrix to the whole source with filtering
        // and returns a new bitmap of about the target size.
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
        return bitmap;
    }


    /**
     * 更新UI handler 处理UI更新
     */
    @SuppressLint("HandlerLeak")
    Handler updateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A what of 0 means the target file was written and maps to RESULT_OK; any other
            // value, such as the 1 sent by CompressThread, maps to RESULT_CANCELED.
            setResult(msg.what == 0 ? RESULT_OK : RESULT_CANCELED);
            finish();
        }

    };


    /**
     * Does the save off the main thread: it crops again, saves to tarPath, and sends 0 to
     * updateHandler if the file exists afterwards, otherwise 1.
     */
    private class CompressThread implements Runnable {

        public void run() {

            croppedImage = cropImageView.getCroppedImage();

            Log.i(TAG, "w=" + croppedImage.getWidth() + "h="
                    + croppedImage.getHeight());
            //输出文件操作
            File tarFile = new File(tarPath);
            if (!tarFile.exists()) {
                try {
                    // A failure here is only logged; saveBitmap deletes and rewrites the file, so
                    // the existence check after saving decides the outcome.
                    tarFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Log.i(TAG, "tar file path:" + tarFile.getAbsolutePath());

            saveBitmap(croppedImage, tarFile);
            if (!tarFile.exists()) {
                updateHandler.sendEmptyMessage(1);
                return;
            }
            Log.i(TAG, "tar file size:" + tarFile.length() / 1024 + "k");
            updateHandler.sendEmptyMessage(0);
        }
    }


}
