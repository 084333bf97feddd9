/*
 * SurfaceView that plays an eight-frame loading animation centered over a dimmed or letterboxed
 * background. The constructor loads the frame bitmaps from assets and scales them. The surface
 * callbacks drive a drawing thread: surfaceCreated makes the thread, surfaceChanged starts it, and
 * surfaceDestroyed stops and joins it. The thread redraws every 90 ms, while the UI thread may
 * replace the frame array through changeImage. The two threads therefore share mBitmaps and the
 * volatile running flags.
 */
package jp.syvoto.web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.io.InputStream;

public class LoadingViewImpl extends SurfaceView
    implements SurfaceHolder.Callback, Runnable {

  private final int IMAGE_MAX         = 8;
  private final int IMAGE_WIDTH       = 144;
  private final int IMAGE_HEIGHT      = 144;
  private int mViewWidth;
  private int mViewHeight;

  private Activity mActivity;
  private Thread mThread;
  /**
   * A slot stays null when its asset fails to load; the draw loop skips null frames and leaves
   * that tick blank.
   */
  private Bitmap mBitmaps[]           = new Bitmap[IMAGE_MAX];
  private int mBitmapWidth;
  private int mBitmapHeight;
  /**
   * The loop increments before drawing, so the first frame shown is index 1, and index 0 only
   * comes after the wrap.
   */
  private int mBitmapIndex            = 0;
  private volatile boolean mIsRunning = false;
  private volatile boolean mIsTermination = false;
  private BitmapRegionDecoder mLoadingIconDecoder = null;
  final Matrix  mMatrix               = new Matrix();

  public LoadingViewImpl(Context context, float viewWidth, float viewHeight, float bmpSize, String dirName) {
    super(context);

    // The context must be an Activity, or this cast throws ClassCastException.
    mActivity = (Activity)context;
    mViewWidth = (int)viewWidth;
    mViewHeight = (int)viewHeight;
    // Frames shrink by bmpSize; for example, bmpSize 1.5 turns the 144-pixel base into 96 x 96
    // pixels.
    mBitmapWidth = (int)(IMAGE_WIDTH / bmpSize);
    mBitmapHeight = (int)(IMAGE_HEIGHT / bmpSize);

    // レターボックスの内部に背景画像の描画
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
      try {
        String imgPath = "package/native/common/LoadingBackground/bg_00.jpg";
        final InputStream inputStream = mActivity.getResources().getAssets().open(imgPath);
        final Bitmap tmpBitmap = BitmapFactory.decodeStream(inputStream);
        inputStream.close();
        Bitmap resizedBitmap;
        // The background is scaled into a 16:9 box (9/16 = 0.5625) that matches the view's height
        // when the view is wider than 16:9, and its width otherwise: a 2000 x 900 view (ratio
        // 0.45) gets 1600 x 900, and a 1280 x 800 view gets 1280 x 720.
        float aspectRatio = viewHeight / viewWidth;
        if(aspectRatio < 0.5625f){
          resizedBitmap = Bitmap.createScaledBitmap(tmpBitmap, (int)(viewHeight*16/9), mViewHeight, false);
        }else{
          resizedBitmap = Bitmap.createScaledBitmap(tmpBitmap, mViewWidth, (int)(viewWidth*9/16), false);
        }
        // Bitmap画像の中央配置に指定して描画
        BitmapDrawable bmpDrawable = new BitmapDrawable( mActivity.getResources(), resizedBitmap );
        bmpDrawable.setGravity( Gravity.CENTER );
        setBackground( bmpDrawable );
      } catch (IOException e) {
        e.printStackTrace();
      }
    }else{
      // From KitKat on no image is loaded; a translucent black fill (alpha 80 of 255) dims
      // whatever lies beneath instead.
      setBackgroundColor( Color.argb(80, 0, 0, 0) );
    }

    // 描画サーフェイスを最前面にする
    setZOrderOnTop(true);

    // 画像の半透明を有効
    getHolder().setFormat(PixelFormat.TRANSLUCENT);

    // SurfaceView のサーフェイス変化を検出するためのコールバック登録
    getHolder().addCallback(this);

    // アニメ画像の読み込み
    for(int i=0; i<IMAGE_MAX; ++i){
      try {
        // For example, dirName x and i 0 give package/native/loading/x/loading_x01.png, so the
        // frames are numbered 01 to 08.
        String imgPath = String.format("package/native/loading/%s/loading_%s%02d.png", dirName, dirName, i+1);
        final InputStream inputStream = mActivity.getResources().getAssets().open(imgPath);
        final Bitmap tmpBitmap = BitmapFactory.decodeStream(inputStream);
        inputStream.close();
        mBitmaps[i] = Bitmap.createScaledBitmap(tmpBitmap, mBitmapWidth, mBitmapHeight, false);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  public void changeImage(String dirName){
    // 古い画像を破棄して読み込み直す
    mBitmaps = null;
    // The array reference is replaced before the new frames are decoded, so the drawing thread may
    // show blank ticks while loading proceeds; the frame size set in the constructor is reused.
    mBitmaps = new Bitmap[IMAGE_MAX];
    for(int i=0; i<IMAGE_MAX; ++i){
      try {
        String imgPath = String.format("package/native/loading/%s/loading_%s%02d.png", dirName, dirName, i+1);
        final InputStream inputStream = mActivity.getResources().getAssets().open(imgPath);
        final Bitmap tmpBitmap = BitmapFactory.decodeStream(inputStream);
        inputStream.close();
        mBitmaps[i] = Bitmap.createScaledBitmap(tmpBitmap, mBitmapWidth, mBitmapHeight, false);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  // サーフェイスが生成された時に呼び出し.
  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // スレッドを生成
    if (mThread == null) {
      // A Thread object cannot be started twice, so each surface lifetime gets a new one;
      // surfaceDestroyed nulls mThread so the next creation builds a fresh thread.
      mIsRunning = false;
      mIsTermination = false;
      mThread = new Thread(this);
    }
  }

  // サーフェイスに変化があった時に呼び出し.（生成直後や幅、高さが変更された時など）
  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    // 生成されたスレッドをスタート
    if (mThread != null && mIsRunning == false) {
      // mIsRunning stops the same thread from being started again when surfaceChanged fires
      // repeatedly, such as on a resize.
      mIsRunning = true;
      mThread.start();
    }
  }

  // surfaceView が終了した時などに呼び出し.
  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // 生成したスレッドの終了待ち
    if (mThread != null) {

      mIsRunning = false;
      mIsTermination = true;

      try {
        // Joining makes the UI thread wait for at most one sleep plus one draw, so drawing has
        // stopped before this callback returns and the surface goes away.
        mThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      } finally {
        mThread = null;
      }
    }
  }

  @Override
  public void run() {
    float ox;
    float oy;
    while (mIsRunning) {
      try {
        Thread.sleep(90);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }

      // Checked after the sleep, so a stop requested during the sleep skips the draw.
      if (mIsTermination) {
        break;
      }

      // 表示画像の切り替え
      ++mBitmapIndex;
      if (mBitmapIndex == IMAGE_MAX) {
        mBitmapIndex = 0;
      }

      // キャンバス要素を取得して描画
      Canvas canvas = getHolder().lockCanvas();
      if (canvas != null) {
        // 背景クリア
        canvas.drawColor( 0, PorterDuff.Mode.CLEAR );

        Paint paint = new Paint();

        // 描画座標の計算
        ox = (mViewWidth / 2) - (mBitmapWidth / 2);
        oy = (mViewHeight / 2) - (mBitmapHeight / 2);

        // 描画
        // A local copy, so changeImage swapping the array cannot null it between check and use.
        Bitmap[] bitmaps = mBitmaps;
        if(bitmaps != null && bitmaps[mBitmapIndex] != null){
          canvas.drawBitmap( bitmaps[mBitmapIndex], ox, oy, paint );
        }

        // キャンバスの変更を反映
        getHolder().unlockCanvasAndPost(canvas);
      }
    }
  }
}
