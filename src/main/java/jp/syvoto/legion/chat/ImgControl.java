package jp.syvoto.legion.chat;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.io.IOException;
import java.io.InputStream;

import jp.syvoto.AppActivity;
import jp.syvoto.legion.util.Misc;

/**
 * Maps the chat's 1280x720 design onto the screen's 16:9 game area, the area that
 * WebViewHelper.create centres, and loads the chat's images from the assets.
 */
public class ImgControl {

	private static final float DESIGN_WIDTH = 1280.0f;
	private static final String CHAT_IMG_DIR = "package/native/chat/";

	private static ImgControl sInstance = null;

	private final Activity mActivity;
	private final float mScale;
	private final FrameLayout.LayoutParams mGameArea;

	private ImgControl(Activity activity) {
		mActivity = activity;

		// 16:9 のゲーム領域（画面中央）
		Point size = Misc.getDisplaySize(activity);
		int w = size.x;
		int h = size.y;
		if ((float) h / w < 0.5625f) {
			w = h * 16 / 9;
		} else {
			h = w * 9 / 16;
		}
		mScale = w / DESIGN_WIDTH;
		mGameArea = new FrameLayout.LayoutParams(w, h, Gravity.CENTER);
	}

	/**
	 * The instance follows the current activity, so a recreated activity gets fresh sizes.
	 */
	public static ImgControl getInstance() {
		if (sInstance == null || sInstance.mActivity != AppActivity.getActivity()) {
			sInstance = new ImgControl(AppActivity.getActivity());
		}
		return sInstance;
	}

	/** Design pixels to screen pixels. */
	public float getScale() {
		return mScale;
	}

	/** The game area, for the frame that holds the chat views. */
	public FrameLayout.LayoutParams getGameArea() {
		return new FrameLayout.LayoutParams(mGameArea);
	}

	/**
	 * A rectangle of the design, placed in a parent that covers the game area (or, nested, in a
	 * parent placed by setFrame itself).
	 */
	public FrameLayout.LayoutParams setFrame(int x, int y, int w, int h) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				Math.round(w * mScale), Math.round(h * mScale), Gravity.TOP | Gravity.LEFT);
		params.leftMargin = Math.round(x * mScale);
		params.topMargin = Math.round(y * mScale);
		return params;
	}

	/** package/native/chat/ の画像を読み込む */
	public Bitmap getBitmap(String name) throws IOException {
		return getAssetImgBitmap(CHAT_IMG_DIR + name);
	}

	/** アセットの画像を読み込む */
	public Bitmap getAssetImgBitmap(String path) throws IOException {
		AssetManager assets = mActivity.getAssets();
		try (InputStream in = assets.open(path)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				throw new IOException("not an image: " + path);
			}
			return bitmap;
		}
	}
}
