/*
 * Static front end that creates, shows, hides, swaps and removes one LoadingViewImpl inside the
 * game's FrameLayout. The constructor must run first, because every method posts a Runnable to the
 * stored activity's UI thread. Callers on other threads therefore return at once, and the view
 * work happens later in call order. A view made by create stays hidden until show; after remove,
 * calls to show, hide and changeImage do nothing to any view.
 */
package jp.syvoto.web;

import android.view.View;
import android.widget.FrameLayout;

import jp.syvoto.AppActivity;

public class LoadingViewHelper {
    private static AppActivity      sAppActivity = null;
    private static LoadingViewImpl  sLoadingView = null;
    private static FrameLayout      sFrameLayout = null;
    /**
     * Written by both create and changeImage, even when no view exists, so once the posted work
     * runs it holds the last requested directory name.
     */
    public static String            LoadingIconDirName;

    public LoadingViewHelper(AppActivity appActivity, FrameLayout frameLayout) {
        sAppActivity = appActivity;
        sFrameLayout = frameLayout;
    }

    public static void create( final float width, final float height, final float bmpSize, final String dirName ) {
        sAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                LoadingIconDirName = dirName;
                sLoadingView = new LoadingViewImpl(sAppActivity, width, height, bmpSize, dirName);
                sLoadingView.setVisibility(View.GONE);

                // レイアウトに追加
                sFrameLayout.addView( sLoadingView );
            }
        });
    }

    public static void changeImage( final String dirName ){
        sAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                LoadingIconDirName = dirName;
                if(sLoadingView != null){
                    sLoadingView.changeImage(dirName);
                }
            }
        });
    }

    public static void remove(){
        sAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                if(sLoadingView != null){
                    sFrameLayout.removeView(sLoadingView);
                    sLoadingView = null;
                }
            }
        });
    }

    public static void show(){
        sAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                if(sLoadingView != null){
                    sLoadingView.setVisibility(View.VISIBLE);
                    // bringToFront moves the view above sibling views added to the frame layout
                    // after it.
                    sLoadingView.bringToFront();
                }
            }
        });
    }

    public static void hide(){
        sAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                if(sLoadingView != null){
                    sLoadingView.setVisibility(View.GONE);
                }
            }
        });
    }
}
