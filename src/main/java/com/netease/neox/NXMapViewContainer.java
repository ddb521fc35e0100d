/*
 * Connects a host engine's touch input and lifecycle calls to an AMap map that UnityGLRenderer
 * draws, with NXAMapGLThread doing the rendering. The constructor sets up the shared map's
 * gestures, camera and custom style, starts the thread and waits up to one second for it to start.
 * There are two touch paths into the renderer. onMotionEvent takes raw pointer arrays, keeps only
 * pointers that went down inside the offset/size rectangle, renumbers the action's pointer index
 * and shifts coordinates into that rectangle. mapTouchesBegan, mapTouchesMoved and mapTouchesEnded
 * build one- or two-finger events from a running finger count. m_shouldRender is handed to the
 * thread, and destroy clears it before joining and cleaning up the thread.
 */
package com.netease.neox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.ConditionVariable;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.UnityGLRenderer;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the map handle, the render thread, the viewport rectangle and the touch-tracking state for
 * both input paths.
 */
public class NXMapViewContainer
{
	/**
	 * These values are equal to MotionEvent's ACTION_DOWN, ACTION_UP and ACTION_MOVE.
	 */
	public static final int ACTION_DOWN = 0;
	public static final int ACTION_UP = 1;
	public static final int ACTION_MOVE = 2;
	
	/**
	 * Top-left corner of the map area in the caller's coordinates; onMotionEvent rejects downs
	 * outside it and subtracts it from every forwarded coordinate.
	 */
	private float m_offsetX = 0;
	private float m_offsetY = 0;
	
	/**
	 * Together with the offset, this defines the accepted half-open rectangle, x in [offsetX,
	 * offsetX+width) and y likewise. The values are passed to the render thread at construction
	 * and on each setSize.
	 */
	private int m_width = 512, m_height = 512;
	private AMap m_amap = null;
	private NXAMapGLThread m_thread;
	
	/**
	 * Ids of pointers accepted by onMotionEvent. An id is added when it goes down inside the
	 * rectangle, removed on its up, and the set is cleared on cancel.
	 */
	private HashSet<Integer> m_valid_pointers = new HashSet<Integer>();
	
	/**
	 * First finger's position, saved by mapTouchesBegan so the second finger's down can be sent as
	 * a two-finger event.
	 */
	private float[] m_startPos = new float[2];
	/**
	 * Number of fingers down on the mapTouches path; mapTouchesEnded keeps it from going below
	 * zero.
	 */
	private int m_fingerCount = 0;
	/**
	 * Time of the last forwarded move, used by the more-than-5 ms throttle in mapTouchesMoved.
	 */
	private long m_prevMoveMillis = 0;
	/**
	 * Position of the first of two fingers to lift, kept until the second lifts so that one
	 * two-finger up can be sent.
	 */
	private float[] m_endPos = new float[2];
	private boolean m_twoFingerEnded = false;
	/**
	 * Render flag handed to the thread; destroy sets it false.
	 */
	private AtomicBoolean m_shouldRender;
	
	/*
	 * pointerProperties & pointerCoords constants.
	 */

    // PointerProperties
    private static final int PP_ID              = 0;
    /**
     * Pointer properties are flattened two ints per pointer, so pointer i's id is at i*2 and its
     * tool type at i*2+1.
     */
    private static final int PP_TOOLTYPE        = 1;
    private static final int PP_ITEM_COUNT      = 2;

    // PointerCoords
    private static final int PC_ORIENTATION     = 0;
    /**
     * Pointer coords are flattened nine floats per pointer; for example, pointer 1's x is at 1*9+7
     * = 16 and its y at 17.
     */
    private static final int PC_PRESSURE        = 1;
    private static final int PC_SIZE            = 2;
    private static final int PC_TOOLMAJOR       = 3;
    private static final int PC_TOOLMINOR       = 4;
    private static final int PC_TOUCHMAJOR      = 5;
    private static final int PC_TOUCHMINOR      = 6;
    private static final int PC_X               = 7;
    private static final int PC_Y               = 8;
    private static final int PC_ITEM_COUNT      = 9;
	
	@SuppressLint("NewApi")
	public NXMapViewContainer(Context context, int renderMode) {
		UnityGLRenderer.getInstance().setContext(context.getApplicationContext());
		m_amap = UnityGLRenderer.getInstance().getMap();
		m_fingerCount = 0;
		UiSettings setting = m_amap.getUiSettings();
		setting.setRotateGesturesEnabled(true);
		setting.setTiltGesturesEnabled(true);
		setting.setZoomGesturesEnabled(true);
		setting.setScrollGesturesEnabled(true);
		setting.setZoomControlsEnabled(false);
		setting.setCompassEnabled(true);
		m_amap.showBuildings(false);
		m_amap.showMapText(false);
		// Starts the camera at a fixed coordinate, zoomed two levels below the map's maximum.
		m_amap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(23.12622703,113.37332323), m_amap.getMaxZoomLevel() - 2));
		m_shouldRender = new AtomicBoolean(true);
		// block(1000) returns when the variable is opened or after 1000 ms, whichever comes first;
		// close then resets it.
		ConditionVariable started = new ConditionVariable();	
		String jsonName = "res/mapres/style.json";
		String dataName = "res/mapres/mapelement.zip";
		m_amap.setCustomMapStylePath(jsonName);
		m_amap.setCustomTextureResourcePath(dataName);
		m_amap.setMapCustomEnable(true);
		
		// The thread receives the current size, which is 512x512 unless setSize was called first.
		m_thread = new NXAMapGLThread(context, started, renderMode, m_width, m_height, m_shouldRender);
		try
		{
			m_thread.start();
			started.block(1000);
			started.close();
		}
		catch (IllegalThreadStateException e)
		{
			// If start throws, the error is printed and construction still finishes.
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the render flag before joining. join has no timeout, and an interrupted join still
	 * goes on to cleanUp. Nulling m_thread makes later calls here and in onResume, onPause,
	 * setSize and updateExternal skip the thread.
	 */
	void destroy()
	{
		m_shouldRender.set(false);
		
		if(m_thread != null) {
			try
			{
				m_thread.join();
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			m_thread.cleanUp();
			m_thread = null;
		}
	}
	
	/**
	 * Resumes the renderer singleton first, then the thread if there is one; onPause does the same
	 * for pausing.
	 */
	void onResume() {
		UnityGLRenderer.getInstance().onResume();
		if(m_thread != null)
			m_thread.resumeRender();
	}
	
	void onPause() {
		UnityGLRenderer.getInstance().onPause();
		if(m_thread != null)
			m_thread.pauseRender();
	}
	
	/**
	 * Only notifies the renderer; stopping the thread is left to destroy.
	 */
	void onDestroy() {
		UnityGLRenderer.getInstance().onDestroy();
	}
	
	public void setStyle(String key, String value) {
	}
	
	/**
	 * Affects only events handled after this call.
	 */
	public void setOffset(float x, float y) {
		m_offsetX = x;
		m_offsetY = y;
	}
	
	/**
	 * Returns a new array each call, so changing it does not move the offset.
	 */
	public float[] getOffset() {
		return new float[] {m_offsetX, m_offsetY};
	}
	
	/**
	 * Stores the size for the hit test and forwards it to the render thread.
	 */
	public void setSize(int width, int height) {
		m_width = width;
		m_height = height;
		if(m_thread != null)
			m_thread.setSize(width, height);
	}
	
	public int[] getSize() {
		return new int[] {m_width, m_height};
	}
	
	public int getWidth() {
		return m_width;
	}
	
	public int getHeight() {
		return m_height;
	}
	
	public double getZoom() {
		return m_amap.getCameraPosition().zoom;
	}
	
	/**
	 * The zoom is narrowed to float before the camera move.
	 */
	public void setZoom(double zoom) {
		CameraUpdate update = CameraUpdateFactory.zoomTo((float)zoom);
		m_amap.moveCamera(update);
	}
	
	public double getMaxZoom() {
		return m_amap.getMaxZoomLevel();
	}
	
	public double getMinZoom() {
		return m_amap.getMinZoomLevel();
	}
	
	public void updateExternal() {
		if(m_thread != null) {
			m_thread.updateExternal();
		}
	}

	public void setLocation(double lat, double lon, double alt) {
		CameraUpdate update = CameraUpdateFactory.changeLatLng(new LatLng(lat, lon));
		m_amap.moveCamera(update);
	}
	
	/**
	 * Returns [latitude, longitude, 0.0] of the camera target, or null when there is no map.
	 */
	public double[] getLocation() {
		if (m_amap != null)
		{
			CameraPosition cameraPos = m_amap.getCameraPosition();
			return new double[] {cameraPos.target.latitude, cameraPos.target.longitude, 0.0};
		}
		return null;
	}
	
	/**
	 * Returns northeast latitude and longitude, 0.0, then southwest latitude and longitude, 0.0;
	 * returns null if the map or its visible bounds are missing.
	 */
	public double[] getLocationBounds() {
		if (m_amap != null)
		{
			LatLngBounds region = m_amap.getProjection().getVisibleRegion().latLngBounds;
			
			if (region != null)
			{
				return new double[] {
						region.northeast.latitude,
						region.northeast.longitude,
						0.0,
						region.southwest.latitude,
						region.southwest.longitude,
						0.0};
			}
		}
		return null;
	}
	
	/**
	 * Coordinates are truncated by the int cast (10.9 becomes 10) and are not adjusted by the
	 * offset.
	 */
	public double[] pixelToLocation(float x, float y) {
		if (m_amap != null)
		{
			Point point = new Point();
			point.x = (int)x;
			point.y = (int)y;
			LatLng latLng = m_amap.getProjection().fromScreenLocation(point);
			return new double[] {latLng.latitude, latLng.longitude, 0.0};
		}
		return null;
	}

	/**
	 * Returns null if there is no map or the projection gives no point.
	 */
	public float[] locationToPixel(double lat, double lon, double alt) {
		if (m_amap != null)
		{
			LatLng latLng = new LatLng(lat, lon);
			Point point = m_amap.getProjection().toScreenLocation(latLng);
			
			if (point != null)
			{
				return new float[] {point.x, point.y};
			}
		}
		return null;
	}

	/**
	 * Filters a raw event down to accepted pointers and forwards it. Downs outside the rectangle
	 * are dropped, and so is the up of a pointer that was dropped. The pointer index in the action
	 * is rebuilt for the smaller list, and coordinates are shifted by the offset.
	 */
	public void onMotionEvent(long downTime, long eventTime, int sourceAction, int pointerCount, int[] pointerProperties, float[] pointerCoords, int metaState, int buttonState, float xPrecision, float yPrecision, int deviceId, int edgeFlags, int source, int flags) {            
		if(m_amap != null) {
			int action = sourceAction;
			// 当前新增点的index值
	        int newPointerIndex = 0;
	        // 操作的具体动作，忽略高八位上的index
			int actionMasked = (sourceAction & MotionEvent.ACTION_MASK);
			
			 // ACTION_POINTER_DOWN or ACTION_POINTER_UP，判断点的下标值
	        if (actionMasked == MotionEvent.ACTION_POINTER_DOWN ||
	        		actionMasked == MotionEvent.ACTION_POINTER_UP) {
	        	// Example: sourceAction 0x0105 masks to 5 (POINTER_DOWN) with pointer index 1.
	        	newPointerIndex = (sourceAction & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	        }

	        // 留下点启用列表
	        ArrayList<Integer> newPointerList = new ArrayList<Integer>();
	        
	        // 是否加入新进入点作为新点
	        if (actionMasked == MotionEvent.ACTION_DOWN || actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
	        	// 新增点超出控件的范围，忽略点
	        	float x = pointerCoords[newPointerIndex*PC_ITEM_COUNT+PC_X]; 
	        	float y = pointerCoords[newPointerIndex*PC_ITEM_COUNT+PC_Y];
	        
	        	// 当前新增点的id
	        	int new_pointer_id = pointerProperties[newPointerIndex*PP_ITEM_COUNT];
	    		
	        	// Example with offset (100,50) and size 512: x=100 is accepted, x=99 and x=612 are
	        	// rejected, and the whole event is dropped.
	        	if(x < m_offsetX || y < m_offsetY
		        		|| x >= m_offsetX + m_width || y >= m_offsetY + m_height) {
		        	return;
		        }
	        	m_valid_pointers.add(new_pointer_id);
	        }
	        else if (actionMasked == MotionEvent.ACTION_POINTER_UP
	        		&& !m_valid_pointers.contains(pointerProperties[newPointerIndex*PP_ITEM_COUNT])) {
	        	// A rejected pointer that lifts leaves the valid ones down, so nothing is sent.
	        	return;
	        }
	        
	        // 取出可用点的信息
	        int valid_count = 0;
	        
	        // 老点遍历，筛选出可用点
	        for (int i = 0; i < pointerCount; i++) {
	        	// Collects the raw indices of accepted pointers. valid_count counts the accepted
	        	// ones before newPointerIndex, which gives that pointer's index in the filtered
	        	// event. Example: ids 0 (rejected), 1, 2 (new down at index 2) give list [1,2] and
	        	// valid_count 1.
	        	int pointer_id = pointerProperties[i*PP_ITEM_COUNT];

	        	if (m_valid_pointers.contains(pointer_id)) {
	        		// 保存Pointers的序号
	        		newPointerList.add(i);
	        		
	        		// 统计该点之前的可用点数，作为新index
	        		if (i < newPointerIndex) {
	        			valid_count++;
	        		}
	        		
	        		// 从m_valid_pointers剔出抬起的点
	        		if (actionMasked == MotionEvent.ACTION_UP ||
	    	        		(actionMasked == MotionEvent.ACTION_POINTER_UP && i == newPointerIndex)) {
	        			// The lifting pointer is removed only after it has been added to the list,
	        			// so it still appears in this up event.
	        			m_valid_pointers.remove(pointer_id);
	        		}
	        	}
	    	}
	        
	        if (actionMasked == MotionEvent.ACTION_DOWN || actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
	        	// 如果处理后可用点列表为1，因不能标记为第一点，变成单点模式
	        	if (newPointerList.size() == 1) {
	        		// One surviving pointer must be sent as a first-finger down, not a pointer
	        		// down.
	        		action = MotionEvent.ACTION_DOWN;
	        	} else if (newPointerList.size() > 1) {
	        		// ActionPointerDown标记第几个点，但index是老index，需要重建
	        		action = ( valid_count << MotionEvent.ACTION_POINTER_INDEX_SHIFT) +  MotionEvent.ACTION_POINTER_DOWN;
	        	}
	        }
	        else if (actionMasked == MotionEvent.ACTION_POINTER_UP) {
	        	// ActionPointerUp，如果已无可用点或只剩该Up点，则变为ActionUp，
	        	// 否则保留为PointerUp指令
	        	if (m_valid_pointers.isEmpty() || newPointerList.size() == 1){
	        		// A lift that leaves no accepted pointer, or whose event holds only that
	        		// pointer, is sent as a plain up.
	        		action = MotionEvent.ACTION_UP;	
	        	} else {
	        		action = ( valid_count << MotionEvent.ACTION_POINTER_INDEX_SHIFT) +  MotionEvent.ACTION_POINTER_UP;
	        	}
	        }
	        else if (actionMasked == MotionEvent.ACTION_CANCEL) {
	        	// The pointers were already collected, so the cancel is still forwarded with them.
	        	m_valid_pointers.clear();
	        }
	        	        
	        // For example, a move made only by rejected pointers sends nothing.
	        if (newPointerList.size() == 0) {
	        	return;
	        }
	        
	        // 过滤掉老点对应的值	        
	        MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[newPointerList.size()];
	        MotionEvent.PointerCoords[] validCoords = new MotionEvent.PointerCoords[newPointerList.size()];
	        
	        for (int i = 0; i < newPointerList.size(); i++) {  
	        	int idx = newPointerList.get(i);
	            pointers[i] = new MotionEvent.PointerProperties(); 
	            validCoords[i] = new MotionEvent.PointerCoords();
	 
	            // PointerProperties
	            pointers[i].id = pointerProperties[idx*PP_ITEM_COUNT+PP_ID];
	            pointers[i].toolType = pointerProperties[idx*PP_ITEM_COUNT+PP_TOOLTYPE];
	 
	            // PointerCoords
	            validCoords[i].orientation = pointerCoords[idx*PC_ITEM_COUNT+PC_ORIENTATION];
	            validCoords[i].pressure = pointerCoords[idx*PC_ITEM_COUNT+PC_PRESSURE];
	            validCoords[i].size = pointerCoords[idx*PC_ITEM_COUNT+PC_SIZE];
	            validCoords[i].toolMajor = pointerCoords[idx*PC_ITEM_COUNT+PC_TOOLMAJOR];
	            validCoords[i].toolMinor = pointerCoords[idx*PC_ITEM_COUNT+PC_TOOLMINOR];
	            validCoords[i].touchMajor = pointerCoords[idx*PC_ITEM_COUNT+PC_TOUCHMAJOR];
	            validCoords[i].touchMinor = pointerCoords[idx*PC_ITEM_COUNT+PC_TOUCHMINOR];
	            // Shifts into map coordinates: a raw x of 150 with offset 100 becomes 50.
	            validCoords[i].x = pointerCoords[idx*PC_ITEM_COUNT+PC_X] - m_offsetX;
	            validCoords[i].y = pointerCoords[idx*PC_ITEM_COUNT+PC_Y] - m_offsetY;
	     
	        }
	        // validEvent goes back to the pool right after onTouch returns, so onTouch must not hold
	        // on to it.
	        MotionEvent validEvent = MotionEvent.obtain(downTime, eventTime, action, newPointerList.size(), pointers, validCoords, metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
	        UnityGLRenderer.getInstance().onTouch(validEvent);
	        validEvent.recycle();
		}
	}

	
    /**
     * Builds a two-finger event with pointer ids 0 and 1. For a down, ACTION_DOWN is sent before
     * POINTER_DOWN; for an up, POINTER_UP is sent before a one-finger ACTION_UP.
     */
    private void touchTwo(float firstX, float firstY, float secondX, float secondY ,int action) {
    	// Both timestamps are the current uptime, so each call looks like a fresh gesture.
    	long downTime = SystemClock.uptimeMillis();
    	long eventTime = SystemClock.uptimeMillis();
    	MotionEvent.PointerCoords[] pointerCoords = new MotionEvent.PointerCoords[2];
		MotionEvent.PointerCoords point1 = new MotionEvent.PointerCoords();
		MotionEvent.PointerCoords point2 = new MotionEvent.PointerCoords();
		point1.x = firstX;
		point1.y = firstY;
		// Pressure and size are fixed at 1 for both fingers.
		point1.pressure = 1;
		point1.size = 1;
	    
		point2.x = secondX;
		point2.y = secondY;
		point2.pressure = 1;
		point2.size = 1;
	    
		pointerCoords[0] = point1;
		pointerCoords[1] = point2;
	    
		MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerProperties pp1 = new MotionEvent.PointerProperties();
		MotionEvent.PointerProperties pp2 = new MotionEvent.PointerProperties();
		pp1.id = 0;
		pp1.toolType = MotionEvent.TOOL_TYPE_FINGER ;
		
		pp2.id = 1;
		pp2.toolType = MotionEvent.TOOL_TYPE_FINGER ;
		
		pointers[0] = pp1;
		pointers[1] = pp2;
		// For an up, the first event is POINTER_UP for index 1: (1 << 8) + 6 = 262. A down or a
		// move is passed through unchanged.
		int first = action == MotionEvent.ACTION_UP ? (pp2.id << MotionEvent.ACTION_POINTER_INDEX_SHIFT) + MotionEvent.ACTION_POINTER_UP : action;
		MotionEvent event = MotionEvent.obtain(downTime, eventTime, first, 2, pointers, pointerCoords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        if(null != event) {
        	UnityGLRenderer.getInstance().onTouch(event);
        }
		
		if (action == MotionEvent.ACTION_DOWN)
		{
			event = MotionEvent.obtain(downTime, eventTime, (pp2.id << MotionEvent.ACTION_POINTER_INDEX_SHIFT) + MotionEvent.ACTION_POINTER_DOWN, 2, pointers, pointerCoords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
		}
		
		if (action == MotionEvent.ACTION_UP)
		{
			// With a count of 1, only the first array entries are used, so finger id 0 at the
			// first position ends the gesture.
			event = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, 1, pointers, pointerCoords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
		}
		
		if(null != event) {
			UnityGLRenderer.getInstance().onTouch(event);
        }
    }
    
    /**
     * Sends a single-pointer event at (x, y) with no meta state; both timestamps are the current
     * uptime.
     */
    private void touchOne(float x, float y, int action) {
    	long downTime = SystemClock.uptimeMillis();
    	long eventTime = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
		if(null != event) {
			UnityGLRenderer.getInstance().onTouch(event);
        }
    }

	/**
	 * The first finger sends a one-finger down (only when exactly one position is given) and saves
	 * its position. The second finger sends a two-finger down that pairs the saved position with
	 * pointerX[0]. Later fingers only increase the count.
	 */
	public void mapTouchesBegan(int numFingers, float[] pointerX, float[] pointerY)
	{
		if(null != m_amap) {
			if(pointerX.length == 1 && m_fingerCount == 0) {
				touchOne(pointerX[0], pointerY[0], MotionEvent.ACTION_DOWN);
			}
			
			if(m_fingerCount == 0) {
				m_startPos[0] = pointerX[0];
				m_startPos[1] = pointerY[0];
			}
			else if (m_fingerCount == 1)
			{
				touchTwo(m_startPos[0], m_startPos[1], pointerX[0], pointerY[0], MotionEvent.ACTION_DOWN);
			}
			
			m_fingerCount ++;
		}
	}

	public void mapTouchesMoved(int numFingers, float[] pointerX, float[] pointerY)
	{
		if (null == m_amap) {
			return;
		}
		// Forwards only if more than 5 ms have passed since the last forwarded move; with a
		// previous move at 1000, a move at 1004 is dropped and one at 1006 is sent. Because
		// m_prevMoveMillis starts at 0, the first move always passes.
		long curTime = Calendar.getInstance().getTimeInMillis();
		if(curTime - m_prevMoveMillis > 5) {
			// One position is sent as a one-finger move only while exactly one finger is counted;
			// two positions are sent as a two-finger move.
			if(pointerX.length == 1 && m_fingerCount == 1) {
				touchOne(pointerX[0], pointerY[0], MotionEvent.ACTION_MOVE);
				m_prevMoveMillis = curTime;
			}else if(pointerX.length == 2) {
				touchTwo(pointerX[0], pointerY[0], pointerX[1], pointerY[1], MotionEvent.ACTION_MOVE);
				m_prevMoveMillis = curTime;
			}
		}
	}

	public void mapTouchesEnded(int numFingers, float[] pointerX, float[] pointerY)
	{
		if (null == m_amap) {
			return;
		}
		// Two fingers down, first lifts: its position is saved and the count drops to 1. When the
		// second lifts, the two-finger up pairs the saved position with the last finger's
		// position.
		if (m_fingerCount == 2)
		{
			m_endPos[0] = pointerX[0];
			m_endPos[1] = pointerY[0];
			m_twoFingerEnded = true;
		}
		else if (m_fingerCount == 1 && m_twoFingerEnded)
		{
			m_twoFingerEnded = false;
			touchTwo(m_endPos[0], m_endPos[1], pointerX[0], pointerY[0], MotionEvent.ACTION_UP);
		}
		
			
		else if(pointerX.length == 1 && m_fingerCount == 1) {
			// A lone finger's end is sent as a plain one-finger up.
			touchOne(pointerX[0], pointerY[0], MotionEvent.ACTION_UP);
		}
		
		m_fingerCount --;
		// Extra end calls leave the count at 0, so the next begin is treated as a first finger.
		if (m_fingerCount < 0)
		{
			m_fingerCount = 0;
		}
	}
}
