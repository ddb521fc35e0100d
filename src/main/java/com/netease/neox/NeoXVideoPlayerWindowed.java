/*
 * Plays video in a borderless dialog window laid over the activity, drawing into a TextureView
 * whose surface is handed to the base class's media player. Every change to the dialog or the view
 * is posted to the UI thread, and the constructor builds both there, so m_dialog and m_view can
 * still be null just after construction; each later method checks for that. Changes to window
 * position and size, rotation, video size and scale mode all lead to updateScaleMode, which
 * recomputes the view's layout against the window rectangle. Touches reach native code through
 * m_handle, and the surface texture callbacks attach or detach the player's output surface.
 */
package com.netease.neox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class NeoXVideoPlayerWindowed extends NeoXVideoPlayerBase  implements View.OnTouchListener, TextureView.SurfaceTextureListener {
    public NeoXVideoPlayerWindowed(Activity context)
    {
        super(context);

        // Inside the anonymous Runnable, this refers to the Runnable, so the player is captured
        // here to be registered as the touch and surface listener.
        final NeoXVideoPlayerWindowed player = this;

        m_context.runOnUiThread(new Runnable() {
            public void run() {
                m_dialog = new Dialog(m_context, android.R.style.Theme);
                m_dialog.setCancelable(false);
                m_dialog.setCanceledOnTouchOutside(false);
                m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                m_view = new TextureView(m_context);

                m_dialog.setContentView(m_view);
                // The listener sits on the decor view so that touches anywhere in the dialog
                // window, including ACTION_OUTSIDE events, reach onTouch.
                m_dialog.getWindow().getDecorView().setOnTouchListener(player);

                WindowManager.LayoutParams p = m_dialog.getWindow().getAttributes();

                p.x = 0;
                p.y = 0;
                p.width = ViewGroup.LayoutParams.MATCH_PARENT;
                p.height = ViewGroup.LayoutParams.MATCH_PARENT;
                p.alpha = 1.0f;
                // With FLAG_DIM_BEHIND set, a dim amount of 0 leaves the activity behind undimmed.
                // FLAG_NOT_TOUCH_MODAL lets touches outside a resized window pass through to the
                // activity, and FLAG_WATCH_OUTSIDE_TOUCH still reports them here as
                // ACTION_OUTSIDE.
                p.dimAmount = 0.0f;
                p.gravity = Gravity.TOP | Gravity.START;
                p.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                p.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                p.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
                p.verticalMargin = 0.0f;
                p.horizontalMargin = 0.0f;

                m_dialog.getWindow().setAttributes(p);

                // Immersive flags exist only from KitKat on, so devices from Ice Cream Sandwich up
                // to KitKat get low-profile fullscreen instead. Below Ice Cream Sandwich no system
                // UI flags are set and no visibility listener is added.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                        m_view.setSystemUiVisibility(KITKAT_UI_OPTION);
                    } else {
                        m_view.setSystemUiVisibility(OTHER_UI_OPTION);
                    }
                    // When the system bars come back, for example after a swipe, this schedules
                    // them to be hidden again after AUTO_HIDE_DELAY_MILLIS.
                    m_view.setOnSystemUiVisibilityChangeListener(
                            new View.OnSystemUiVisibilityChangeListener() {
                                @Override
                                public void onSystemUiVisibilityChange(int visibility) {
                                    delayedHide(AUTO_HIDE_DELAY_MILLIS);
                                }
                            });
                }

                // Once the texture is ready, onSurfaceTextureAvailable hands it to m_player.
                m_view.setSurfaceTextureListener(player);
            }
        });
    }

    @SuppressLint("InlinedApi")
    private static final int KITKAT_UI_OPTION =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;

    @SuppressLint("InlinedApi")
    private static final int OTHER_UI_OPTION =
            View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    /**
     * Delay before the system bars are hidden again, in milliseconds.
     */
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;

    private Handler m_hideHandler = null;
    private Runnable m_hideRunnable = null;
    /**
     * Creates the Handler and the Runnable once and reuses them. Because pending callbacks are
     * removed before posting, several visibility changes in a row restart the countdown rather
     * than queue several hides. The Handler binds to the looper of its first caller, which is the
     * UI thread when called from the visibility listener.
     */
    private void delayedHide(int delayMillis) {
        if (m_hideHandler == null) {
            m_hideHandler = new Handler();
        }
        if (m_hideRunnable == null) {
            m_hideRunnable = new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    if (m_view != null) {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                                m_view.setSystemUiVisibility(KITKAT_UI_OPTION);
                            } else {
                                m_view.setSystemUiVisibility(OTHER_UI_OPTION);
                            }
                        }
                    }
                }
            };
        }
        m_hideHandler.removeCallbacks(m_hideRunnable);
        m_hideHandler.postDelayed(m_hideRunnable, delayMillis);
    }

    /**
     * Sets the window's pixel offset and size, measured from the top-left corner because of the
     * dialog's TOP|START gravity. A width or height of MATCH_PARENT (-1) or any value up to 0 is
     * later read by getVideoPlayerSize as the full activity size.
     */
    public void setVideoPlayerSize(final int x, final int y, final int width, final int height) {
        if (m_context != null) {
            m_context.runOnUiThread(new Runnable() {
                public void run() {
                    if (m_dialog != null) {
                        WindowManager.LayoutParams p = m_dialog.getWindow().getAttributes();

                        p.x = x;
                        p.y = y;
                        p.width = width;
                        p.height = height;

                        m_dialog.getWindow().setAttributes(p);

                        updateScaleMode();
                    }
                }
            });
        }
    }

    /**
     * Reads the dialog's current params rather than a measured layout. A dimension of 0 or less is
     * replaced by the activity decor view's size, and its offset is reset to 0. For example,
     * x=100, y=50, width=-1, height=400 on a 1920x1080 decor gives Rect(0, 50, 1920, 450). Returns
     * null when there is no decor view yet or a size is still not positive.
     */
    public Rect getVideoPlayerSize() {
        if (m_context != null && m_dialog != null) {
            WindowManager.LayoutParams p = m_dialog.getWindow().getAttributes();
            int x = p.x;
            int y = p.y;
            int width = p.width;
            int height = p.height;

            View view = m_context.getWindow().peekDecorView();
            if (view == null) {
                return null;
            }

            if (width <= 0) {
                width = view.getWidth();
                x = 0;
            }
            if (height <= 0) {
                height = view.getHeight();
                y = 0;
            }

            if (width <= 0 || height <= 0) {
                return null;
            }

            return new Rect(x, y, x + width, y + height);
        }
        return null;
    }

    /**
     * True only when both dimensions are MATCH_PARENT, so an explicit size that matches the screen
     * still counts as not fullscreen.
     */
    public boolean isVideoPlayerFullScreen() {
        if (m_dialog != null) {
            WindowManager.LayoutParams p = m_dialog.getWindow().getAttributes();
            return p.width == ViewGroup.LayoutParams.MATCH_PARENT && p.height == ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return false;
    }

    /**
     * Resets the offset to 0,0 and both dimensions to MATCH_PARENT. Once the posted runnable has
     * run, isVideoPlayerFullScreen returns true.
     */
    public void requestVideoPlayerFullScreen() {
        if (m_context != null) {
            m_context.runOnUiThread(new Runnable() {
                public void run() {
                    if (m_dialog != null) {
                        WindowManager.LayoutParams p = m_dialog.getWindow().getAttributes();

                        p.x = 0;
                        p.y = 0;
                        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        p.height = ViewGroup.LayoutParams.MATCH_PARENT;

                        m_dialog.getWindow().setAttributes(p);

                        updateScaleMode();
                    }
                }
            });
        }
    }

    /**
     * Modes outside the range SM_NO_SCALE to SM_NO_BORDER are ignored and the current mode is
     * kept.
     */
    public void setScaleMode(int mode) {
        if (mode >= SM_NO_SCALE && mode <= SM_NO_BORDER) {
            m_scale_mode = mode;
            updateScaleMode();
        }
    }

    public int getScaleMode() {
        return m_scale_mode;
    }

    /**
     * Both the view and the dialog are toggled. hide keeps the dialog so that a later show, or
     * onPrepared, can bring it back; destroy dismisses it for good.
     */
    public void show(final boolean bShow) {
        if (m_context != null) {
            m_context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (m_view != null) {
                        m_view.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
                    }
                    if (m_dialog != null) {
                        if (bShow) {
                            m_dialog.show();
                        }
                        else {
                            m_dialog.hide();
                        }
                    }
                }
            });
        }
    }

    /**
     * A rotation of 90 or 270 swaps the area's dimensions in updateScaleMode, so the layout has to
     * be recomputed.
     */
    @Override
    public void setRotation(int type) {
        super.setRotation(type);
        updateScaleMode();
    }

    @Override
    void destroy() {
        super.destroy();

        if (m_context != null) {
            m_context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (m_view != null) {
                        m_view.setSurfaceTextureListener(null);
                        m_view = null;
                    }
                    if (m_dialog != null) {
                        m_dialog.dismiss();
                        m_dialog = null;
                    }
                }
            });
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // A handle of 0 means there is no native peer, so touches are ignored. Only ACTION_DOWN
        // (inside) and ACTION_OUTSIDE are forwarded; moves and ups are dropped.
        synchronized (this) {
            if (m_handle != 0) {
                int action  = e.getActionMasked();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        nativeOnTouchInside(m_handle);
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        nativeOnTouchOutside(m_handle);
                        break;
                }
            }
        }
        return v.performClick();
    }

    /**
     * Each call wraps the texture in a new Surface for the player. If m_player is null at that
     * moment, the surface is not handed over here.
     */
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (m_player != null) {
            m_player.setSurface(new Surface(surface));
        }
    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (m_player != null) {
            m_player.setSurface(new Surface(surface));
        }
    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture itself. The player's surface
     * is cleared first so it stops drawing into it.
     */
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (m_player != null) {
            m_player.setSurface(null);
        }
        return true;
    }

    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Re-applying the current mode runs updateScaleMode now that video dimensions are known. The
     * view and dialog are then made visible, even if show(false) hid them earlier.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        super.onPrepared(mp);
        setScaleMode(m_scale_mode);
        if (m_view != null) {
            m_view.setVisibility(View.VISIBLE);
        }
        if (m_dialog != null) {
            m_dialog.show();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        super.onVideoSizeChanged(mp,width,height);
        updateScaleMode();
    }

    /**
     * Does nothing until the player reports a positive video width and height. The view's rotation
     * is set first; the window area is then swapped for 90 and 270 degrees, so the sizing below
     * fits the rotated view.
     */
    private void updateScaleMode() {
        if (m_context != null) {
            m_context.runOnUiThread(new Runnable() {
                public void run() {
                    if (m_view != null && m_player != null) {
                        int width = m_player.getVideoWidth();
                        int height = m_player.getVideoHeight();
                        if (width > 0 && height > 0) {
                            Rect area = getVideoPlayerSize();
                            switch (NeoXVideoPlayerWindowed.this.getRotation()) {
                                case Surface.ROTATION_90:
                                {
                                    if (area != null) {
                                        // For a 90 or 270 degree turn, width and height are
                                        // swapped. This turns a 1920x1080 area into 1080x1920, so
                                        // fitting is done against the rotated view.
                                        int t = area.width();
                                        area.right = area.left + area.height();
                                        area.bottom = area.top + t;
                                    }
                                    m_view.setRotation(90.0f);
                                    break;
                                }
                                case Surface.ROTATION_180:
                                {
                                    m_view.setRotation(180.0f);
                                    break;
                                }
                                case Surface.ROTATION_270:
                                {
                                    if (area != null) {
                                        // Same swap of width and height as in the 90-degree case.
                                        int t = area.width();
                                        area.right = area.left + area.height();
                                        area.bottom = area.top + t;
                                    }
                                    m_view.setRotation(270.0f);
                                    break;
                                }
                                case Surface.ROTATION_0:
                                default:
                                {
                                    m_view.setRotation(0.0f);
                                    break;
                                }
                            }

                            // setContentView places the view in the window's FrameLayout content
                            // container, which is why the params are cast to
                            // FrameLayout.LayoutParams. Centre and clip gravity keep an oversized
                            // view centred and cropped evenly.
                            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams)m_view.getLayoutParams();
                            p.gravity = (Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL
                                    | Gravity.CLIP_VERTICAL | Gravity.CLIP_HORIZONTAL);
                            // Without a window rectangle no size can be worked out, so the view's
                            // width and height are left unchanged.
                            if (area == null) {
                                return;
                            }
                            switch (m_scale_mode) {
                                case SM_NO_SCALE:
                                {
                                    // The view takes the video's own pixel size; if that is larger
                                    // than the window, the clip gravity crops it around the
                                    // centre.
                                    p.width = width;
                                    p.height = height;
                                    break;
                                }
                                case SM_SHOW_ALL:
                                {
                                    // Compares aspect ratios by cross-multiplying integers. For a
                                    // rotated 1080x1920 area and 1280x720 video, 1080*720=777600 <
                                    // 1920*1280=2457600, so width=1080 and
                                    // height=1080*720/1280=607 after integer truncation. For a
                                    // 1920x1080 area the two products are equal, so height=1080
                                    // and width=1920.
                                    if (area.width() * height < area.height() * width) {
                                        p.width = area.width();
                                        p.height = p.width * height / width;
                                    }
                                    else {
                                        p.height = area.height();
                                        p.width = p.height * width / height;
                                    }
                                    break;
                                }
                                case SM_EXACT_FIT:
                                {
                                    // The view stretches to the window regardless of
                                    // aspect ratio.
                                    p.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                    p.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                    break;
                                }
                                case SM_NO_BORDER:
                                {
                                    // Makes the opposite choice to SM_SHOW_ALL, so the view covers
                                    // the whole area and the overflow is clipped. For a 1080x1920
                                    // area and 1280x720 video, height=1920 and
                                    // width=1920*1280/720=3413.
                                    if (area.width() * height < area.height() * width) {
                                        p.height = area.height();
                                        p.width = p.height * width / height;
                                    }
                                    else {
                                        p.width = area.width();
                                        p.height = p.width * height / width;
                                    }
                                    break;
                                }
                            }
                            // Applying the params makes the view lay out again with the new size
                            // and gravity.
                            m_view.setLayoutParams(p);
                        }
                    }
                }
            });
        }
    }

    /**
     * Initial mode, which scales the video to fit entirely inside the window.
     */
    private int m_scale_mode = SM_SHOW_ALL;

    private Dialog m_dialog = null;
    private TextureView m_view = null;

    /**
     * Native callbacks keyed by the base class's m_handle, called from onTouch.
     */
    public static native void nativeOnTouchOutside(long handle);
    public static native void nativeOnTouchInside(long handle);

    /**
     * The values run from 0 to 3 without gaps; the range check in setScaleMode depends on
     * SM_NO_SCALE being the lowest and SM_NO_BORDER the highest.
     */
    public static final int SM_NO_SCALE   = 0;  //原始比例
    public static final int SM_SHOW_ALL   = 1;  //最大尺寸全部显示
    public static final int SM_EXACT_FIT  = 2;  //自适应填充窗口
    public static final int SM_NO_BORDER  = 3;  //最大尺寸无边框
}
