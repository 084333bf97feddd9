/*
 * Plays a looping eight-frame loading animation on a transparent surface, with frames decoded from
 * assets and scaled by the given factor. surfaceCreated creates the drawing thread, surfaceChanged
 * starts it once, and surfaceDestroyed clears mLoopFlag and joins the thread. The volatile
 * mLoopFlag is the stop signal the UI thread gives the drawing thread. The run loop advances one
 * frame each time more than 90 ms have passed, clearing the canvas before each draw.
 */
package jp.syvoto.legion.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.io.InputStream;

import jp.syvoto.web.LoadingViewHelper;

public class LoadingSurfaceView 
extends SurfaceView
implements SurfaceHolder.Callback, Runnable, ViewInterface {
	
	private final int IMAGE_MAX = 8;
	private final int IMAGE_WIDTH = 144;
	private final int IMAGE_HEIGHT = 144;
	/**
	 * A slot stays null when its asset cannot be opened.
	 */
	private Bitmap[] mBitmaps = new Bitmap[IMAGE_MAX];
	private int mBitmapIndex = 0;
	private int mBitmapWidth ;
	private int mBitmapHeight ;
	private int mViewWidth ;
	private int mViewHeight ;
	private SurfaceHolder holder ;
	private Thread mThread = null ;
	private volatile boolean mLoopFlag = false ;
	private long mTime = 0 ;
	
	public LoadingSurfaceView(Context context,float scale){
		super(context);
		
		// E.g. scale 1.5 gives 216×216 px frames; the cast truncates any fraction.
		int dispW = (int) (IMAGE_WIDTH * scale);
		int dispH = (int) (IMAGE_HEIGHT * scale);
		mBitmapWidth = dispW;
		mBitmapHeight = dispH;
		
		ImgControl.getInstance();
		
		Activity ac  = (Activity)context;
		String loadingDir = LoadingViewHelper.LoadingIconDirName;
		
		for( int i = 0 ; i < IMAGE_MAX ; i++ ){
			try {
				// Frame numbers run from 01 to 08, so i 0 opens loading_<dir>01.png inside the
				// <dir> folder.
				String path = String.format("package/native/loading/%s/loading_%s%02d.png",loadingDir,loadingDir,i+1);
				InputStream inputStream = ac.getResources().getAssets().open(path);
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
				mBitmaps[i] = Bitmap.createScaledBitmap(bitmap, dispW, dispH, false);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		holder = getHolder() ;
		holder.addCallback(this);
		
		setBackgroundColor(Color.TRANSPARENT);
		setZOrderOnTop(true);
		holder.setFormat(PixelFormat.TRANSPARENT);
		// The buffer is fixed to one frame's size, so a frame drawn at 0,0 fills it.
		holder.setFixedSize(dispW,dispH );
		
		
	}
	
	/**
	 * Only creates the thread; surfaceChanged starts it.
	 */
	@Override public void surfaceCreated(SurfaceHolder holder){
		// スレッド生成
		mThread = new Thread(this) ;
	}
	@Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The flag keeps repeated surfaceChanged calls from starting the same Thread twice, which
		// would throw IllegalThreadStateException.
		// The flag is set before start, so the new thread's loop sees it.
		if(!mLoopFlag){
			mLoopFlag = true;
			mThread.start();
		}
	}
	@Override public void surfaceDestroyed(SurfaceHolder holder){
		mLoopFlag = false;
		// Waits for the drawing thread, so it no longer locks the destroyed surface.
		try {
			mThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mThread = null ;
		
	}
	
	// スレッド処理
	@Override
	public void run() {
		while(mLoopFlag){
			// The loop does not sleep; it draws only once more than 90 ms have passed since the
			// last frame, and because mTime starts at 0 the first pass draws at once.
			if (System.currentTimeMillis() - mTime > 90L){
				
				// The index advances before drawing, so the first frame shown is index 1; after
				// index 7 it wraps back to 0.
				mBitmapIndex += 1;
				if(mBitmapIndex == IMAGE_MAX){
					
					mBitmapIndex = 0;
					
				}

				mTime = System.currentTimeMillis();
				
				// 描画
				Canvas canvas = getHolder().lockCanvas();
				// When lockCanvas gives no canvas, this frame is skipped and mTime has already
				// moved on.
				if( canvas != null )
				{
					// 透明でクリア
					canvas.drawColor( Color.TRANSPARENT , PorterDuff.Mode.CLEAR ) ;
					
					// 画像更新
					Paint paint = new Paint();
					float x = 0;
					float y = 0;
					canvas.drawBitmap( mBitmaps[mBitmapIndex], x, y, paint ) ;
					holder.unlockCanvasAndPost( canvas ) ;
				}
				
			}
		}
	}
	@Override
	public void deleteView() {
		
	}
	

}
