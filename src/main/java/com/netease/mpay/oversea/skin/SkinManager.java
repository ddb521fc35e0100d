/*
 * Singleton that decides where UI resources come from: the host context's own resources (baseSkin)
 * or a skin package that SkinParser loads from the configured skinPath (skinPack). loadSkin
 * records the base skin, then either finishes at once, or parses the pack on a worker thread. It
 * finishes at once when skins are off or a valid pack is already held. The worker's callback
 * stores the result under the instance lock and posts to a main-looper Handler, which runs the
 * queued listeners. Once isSkinReady holds, lookups translate ids through mapResourceId, and
 * inflateSkinView also applies the skin's typeface.
 */
package com.netease.mpay.oversea.skin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.mpay.oversea.MpayActivity;
import com.netease.mpay.oversea.base.util.Logger;
import com.netease.mpay.oversea.channel.GlobalConfig;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class SkinManager {

    private SkinResourceSet baseSkin;
    private SkinResourceSet skinPack;
    /**
     * True while a load is in progress. loadSkin calls arriving meanwhile only queue their
     * listener, which runs when that load ends.
     */
    private boolean loading = false;


    /**
     * isSkinReady reads this together with skinPack. READY is set only after a pack has been
     * stored or reused.
     */
    private SkinState state = SkinState.NONE;

    private AtomicBoolean skinReady = new AtomicBoolean(false);
    /**
     * Set once the worker thread reports back, whether or not the pack loaded, and cleared by
     * reset.
     */
    private AtomicBoolean loadFinished = new AtomicBoolean(false);

    private static SkinManager instance;

    /**
     * Listeners waiting for the current load. Each finishing path runs them all and then clears
     * the list, so each listener runs once.
     */
    private ArrayList<SkinReadyListener> callbacks = new ArrayList<>();

    private SkinManager() {
    }

    public static synchronized SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    /**
     * A non-null context lets the base skin be created on demand. mapResourceId passes null, so
     * there a name is found only if the base skin already exists.
     */
    private String getResourceName(Context context, int id) {
        if (baseSkin == null && context != null) {
            initBaseSkin(context);
        }

        if (baseSkin == null) {
            return null;
        }

        return baseSkin.resources.getResourceEntryName(id);
    }

    /**
     * Uses the skin pack with a mapped id when the skin is ready, otherwise the base skin with the
     * id unchanged. The base skin must already be set by initBaseSkin or loadSkin.
     */
    public int getSkinInteger(int id) {
        SkinResourceSet res = isSkinReady() ? skinPack : baseSkin;
        if (isSkinReady()) {
            id = mapResourceId(id);
        }
        return res.resources.getInteger(id);
    }

    public int getSkinDimenOffset(String key) {
        int id = getResourceId(key, "dimen");
        SkinResourceSet skinResourceSet = isSkinReady() ? skinPack : baseSkin;
        return skinResourceSet.resources.getDimensionPixelOffset(id);
    }

    /**
     * Looks the name up in the active set within that set's packageName, so the id belongs to that
     * set's resources. getIdentifier gives 0 when no such resource exists.
     */
    public int getResourceId(String key, String defType) {
        Resources res = isSkinReady() ? skinPack.resources : baseSkin.resources;
        SkinResourceSet skinResourceSet = isSkinReady() ? skinPack : baseSkin;
        return res.getIdentifier(key, defType, skinResourceSet.packageName);
    }

    /**
     * The skin layout is used only when the skin is ready and the resource name carries the fixed
     * SDK prefix. If inflating the mapped layout throws, the base layout is inflated instead and
     * gets no typeface change.
     */
    public View inflateSkinView(Context context, int resId, ViewGroup group, boolean attach) {
        LayoutInflater inflater = LayoutInflater.from(context);
        String name = getResourceName(context, resId);
        if (!isSkinReady() || name == null || !name.contains("netease_mpay_oversea__")) {
            return inflater.inflate(resId, group, attach);
        }

        try {
            View view = inflater.inflate(mapResourceId(resId), group, attach);
            Typeface font = skinPack != null ? skinPack.typeface : null;
            applyTypeface(view, font);
            return view;
        } catch (Exception e) {
            // fall back to the base layout below
        }
        return inflater.inflate(resId, group, attach);
    }

    public synchronized void loadSkin(final Activity activity, SkinReadyListener callback) {
        if (callback != null) {
            // The listener is queued before the loading check, so a call made during a load is
            // still told when that load ends.
            callbacks.add(callback);
        }
        if (loading) {
            return;
        }

        // Given an activity, the base skin is set before any early return, so base lookups work
        // even when no skin is used.
        if (activity != null) {
            initBaseSkin(activity);
        }
        state = SkinState.INIT;
        loading = true;
        // With no activity, or with skins turned off, the listeners run at once on the calling
        // thread and the state ends as NONE.
        if (activity == null || !GlobalConfig.getSettings().isSkinEnabled()) {
            state = SkinState.NONE;
            loading = false;
            for (SkinReadyListener c : callbacks) {
                c.onReady();
            }
            callbacks.clear();
            return;
        }

        // Listeners of a background load run on the main thread through this Handler. The
        // message's what value is not examined.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                synchronized (SkinManager.this) {
                    loading = false;
                    for (SkinReadyListener c : callbacks) {
                        c.onReady();
                    }
                    callbacks.clear();
                }
            }
        };

        String skinPath = GlobalConfig.getGameConfig().skinPath;

        // A pack kept from an earlier load is reused without a new parse. For an MpayActivity its
        // Resources and typeface are rebuilt against that activity.
        skinReady.set(skinPack != null && skinPack.isValid());
        if (skinReady.get()) {
            if (activity instanceof MpayActivity) {
                skinPack.resources = SkinFactory.createResources(activity.getResources(), skinPack.assets);
                skinPack.typeface = SkinFactory.loadTypeface(activity.getAssets());
            }
            state = SkinState.READY;
            loading = false;
            for (SkinReadyListener c : callbacks) {
                c.onReady();
            }
            callbacks.clear();
            return;
        }
        // The parse runs off the calling thread. Its callback can arrive after loadSkin has
        // returned, so loading stays true until then.
        new Thread(new SkinLoadTask(activity, skinPath, new SkinLoadCallback() {

            @Override
            public void onSkinLoaded(SkinResourceSet skinPack, SkinResourceSet baseSkin) {
                synchronized (SkinManager.this) {
                    loadFinished.set(true);
                    // Either half missing counts as failure and leaves the existing skinPack and
                    // baseSkin fields untouched.
                    if (skinPack == null || baseSkin == null) {
                        skinReady.set(false);
                        state = SkinState.NONE;

                    } else {
                        skinReady.set(true);
                        SkinManager.this.skinPack = skinPack;
                        SkinManager.this.baseSkin = baseSkin;
                        state = SkinState.READY;

                    }
                    handler.sendEmptyMessage(1000);
                    loading = false;
                }
            }
        }), "skin-loading-thread").start();
    }

    /**
     * Resources, assets and theme are refreshed from the context on every call. packageName is
     * looked up only while empty, so a failed lookup that stored the empty string is retried on
     * the next call.
     */
    public void initBaseSkin(Context context) {
        if (baseSkin == null) {
            baseSkin = new SkinResourceSet();
        }

        baseSkin.resources = context.getResources();
        baseSkin.assets = context.getAssets();
        baseSkin.theme = context.getTheme();
        baseSkin.path = "";
        if (TextUtils.isEmpty(baseSkin.packageName)) {
            try {
                baseSkin.packageName = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).packageName;
            } catch (Exception e) {
                baseSkin.packageName = "";
            }
        }
    }

    public interface SkinReadyListener {
        void onReady();
    }

    private interface SkinLoadCallback {
        void onSkinLoaded(SkinResourceSet skinPack, SkinResourceSet baseSkin);
    }

    /**
     * Catching Error as well as Exception makes every failure still call the callback with nulls,
     * so the waiting listeners are released.
     */
    private static class SkinLoadTask implements Runnable {
        Context context;
        SkinLoadCallback callback;
        String skinPath;

        SkinLoadTask(Context context, String skinPath, SkinLoadCallback callback) {
            this.callback = callback;
            this.context = context;
            this.skinPath = skinPath;
            Logger.log("skin path:" + skinPath);
        }

        @Override
        public void run() {
            try {
                SkinParser parser = new SkinParser(context, skinPath);
                SkinResourceSet skinPack = parser.getSkinPack();
                SkinResourceSet baseSkin = parser.getBaseSkin();
                if (callback != null) {
                    callback.onSkinLoaded(skinPack, baseSkin);
                }
            } catch (Exception e) {
                if (callback != null) callback.onSkinLoaded(null, null);
            } catch (Error e) {
                if (callback != null) callback.onSkinLoaded(null, null);
            } finally {
                // Dropping the context lets the activity be garbage-collected after the thread is
                // done.
                this.context = null;
            }
        }
    }

    /**
     * Walks the view tree depth first. TextView and its subclasses get the font, and other leaf
     * views are left as they are.
     */
    public void applyTypeface(View view, Typeface font) {
        if (view == null || font == null) {
            return;
        }
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(font);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); ++i) {
                applyTypeface(group.getChildAt(i), font);
            }
        }
    }

    public int mapResourceId(int id) {
        final boolean isReady = isSkinReady();
        // The top byte of a resource id is its package id: app resources use 0x7f and framework
        // ones 0x01. For example, 0x7f0a0012 gives 127 and is looked up again, while 0x01080000
        // gives 1 and is returned unchanged.
        final int type = id >> 24;
        Logger.log(String.format("getID: resId:%x, isReady:%s, type:%x", id, isReady, type));

        // only ids of package 0x7f and above are looked up again in the skin package by name
        if (!isSkinReady() || type < 127) {
            return id;
        }
        String name = getResourceName(null, id);
        if (name == null) {
            return id;
        }
        if (!name.contains("netease_mpay_oversea__")) {
            return id;
        }

        // The type name, such as layout or string, comes from the base resources, and the entry
        // name must also exist in the skin. getIdentifier returns 0 when the skin lacks it.
        String typeName = baseSkin.resources.getResourceTypeName(id);
        final int resId = skinPack.resources.getIdentifier(name, typeName, skinPack.packageName);
        Logger.log(String.format("name: %s, type:%s, origin id:%x, real id:%x", name, typeName, id, resId));
        return resId;
    }

    public SkinResourceSet getBaseSkin() {
        return baseSkin;
    }

    /**
     * Chooses the source the same way getSkinInteger does and returns the dimension as a pixel
     * offset.
     */
    public int getSkinDimenPixel(int id) {
        SkinResourceSet res = isSkinReady() ? skinPack : baseSkin;
        if (isSkinReady()) {
            id = mapResourceId(id);
        }
        return res.resources.getDimensionPixelOffset(id);
    }

    public SkinResourceSet getSkinPack() {
        return skinPack;
    }

    public Resources getBaseResources() {
        if (baseSkin == null) {
            return null;
        }
        return baseSkin.resources;
    }

    public Typeface getSkinTypeface() {
        if (isSkinReady()) {
            return skinPack.typeface;
        }
        return null;
    }

    public Resources getSkinResources() {
        if (isSkinReady()) {
            return skinPack.resources;
        }
        return null;
    }

    /**
     * Releases and forgets the skin pack but keeps baseSkin, so base lookups still work and the
     * next loadSkin parses again.
     */
    public synchronized void reset() {
        if (skinPack != null) {
            skinPack.release();
        }
        skinPack = null;
        skinReady.set(false);
        loadFinished.set(false);
        loading = false;
        state = SkinState.NONE;
    }

    enum SkinState {
        NONE, INIT, READY
    }

    public boolean isLoadFinished() {
        return loadFinished.get();
    }

    public boolean isSkinReady() {
        if (skinPack == null) {
            return false;
        }

        return state == SkinState.READY;
    }
}
