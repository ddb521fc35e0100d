/*
 * Drives UnityGLRenderer from its own thread so the map renders without a GLSurfaceView. Callers
 * on other threads set the size, pause, resume or ask for a frame through m_lock; the render loop
 * reads those flags under the same lock, draws outside it, and sleeps on the lock between passes.
 */
package com.netease.neox;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.ConditionVariable;

import com.amap.api.maps.UnityGLRenderer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The map's render thread. It gives the renderer its surface size, opens the ConditionVariable,
 * and then draws frames through UnityGLRenderer until shouldRender is cleared. renderMode is
 * GLSurfaceView's: RENDERMODE_CONTINUOUSLY draws every frame period, RENDERMODE_WHEN_DIRTY only
 * after updateExternal, a size change or a resume. No frame is drawn while paused.
 */
public class NXAMapGLThread extends Thread {
	private static final long FRAME_MILLIS = 16;

	private final Object m_lock = new Object();
	private final ConditionVariable m_started;
	private final int m_renderMode;
	private final AtomicBoolean m_shouldRender;
	private int m_width;
	private int m_height;
	private boolean m_sizeChanged = false;
	private boolean m_paused = false;
	/**
	 * Starts true, so the first pass draws a frame in either mode.
	 */
	private boolean m_frameRequested = true;

	/** context is unused: the renderer already holds the application's. */
	public NXAMapGLThread(Context context, ConditionVariable started, int renderMode, int width, int height, AtomicBoolean shouldRender) {
		super("NXAMapGLThread");
		m_started = started;
		m_renderMode = renderMode;
		m_width = width;
		m_height = height;
		m_shouldRender = shouldRender;
	}

	@Override
	public void run() {
		UnityGLRenderer renderer = UnityGLRenderer.getInstance();
		synchronized (m_lock) {
			renderer.onSurfaceChanged(m_width, m_height);
		}
		// Opened only after the first onSurfaceChanged, so a caller waiting on it knows the
		// renderer has its size.
		m_started.open();
		while (m_shouldRender.get()) {
			boolean draw = false;
			synchronized (m_lock) {
				if (m_sizeChanged) {
					renderer.onSurfaceChanged(m_width, m_height);
					m_sizeChanged = false;
				}
				if (!m_paused && (m_frameRequested || m_renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY)) {
					draw = true;
					m_frameRequested = false;
				}
			}
			// Drawn outside the lock, so setSize, pause and frame requests don't wait for a frame
			// to finish.
			if (draw) {
				renderer.onDrawFrame();
			}
			synchronized (m_lock) {
				try {
					// Woken early by a request; the timeout lets a cleared flag end the loop.
					m_lock.wait(FRAME_MILLIS);
				} catch (InterruptedException e) {
					// An interrupt ends the loop at once, even with shouldRender still set.
					return;
				}
			}
		}
	}

	public void setSize(int width, int height) {
		synchronized (m_lock) {
			m_width = width;
			m_height = height;
			m_sizeChanged = true;
			m_frameRequested = true;
			// A notify that comes while the loop is drawing wakes nobody, but the flag stays set
			// and the next pass, about 16 ms later, picks it up.
			m_lock.notify();
		}
	}

	public void pauseRender() {
		synchronized (m_lock) {
			// No notify: the loop reads the flag at its next pass, within one frame period.
			m_paused = true;
		}
	}

	public void resumeRender() {
		synchronized (m_lock) {
			m_paused = false;
			m_frameRequested = true;
			m_lock.notify();
		}
	}

	/** Asks for a frame now, so the map the engine shows is brought up to date. */
	public void updateExternal() {
		synchronized (m_lock) {
			m_frameRequested = true;
			m_lock.notify();
		}
	}

	/** Called once the thread has ended: the renderer lets go of its surface. */
	public void cleanUp() {
		UnityGLRenderer.getInstance().onSurfaceDestroyed();
	}
}
