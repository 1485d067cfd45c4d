/*
 * Turns touch gestures on an overlay into pan/tilt and zoom callbacks. Each event first goes to an
 * optional GestureDetector and to a table of touch points keyed by pointer id. In FEC mode,
 * one-finger moves report positions and two-finger pinches adjust a zoom level between 0 and 1.
 * Otherwise, a one-finger drag becomes one of eight direction sectors with start and stop arrow
 * callbacks, and a two-finger gesture reports a single zoom in or out when the last finger lifts.
 * Listeners come from the setters, and the mode flag chooses which path runs.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.widget.RelativeLayout;

import com.pelnezo.ivms8700.util.SystemUtil;

import java.util.HashMap;

public class PTZPopFrame extends RelativeLayout {
	
	/**
	 * Raw screen coordinates of the drag anchor and of the latest point. The anchor moves up to
	 * the latest point after every 30-pixel step, so the direction follows recent motion.
	 */
	private float[] startRawPos = new float[2];
	private float[] currentRawPos = new float[2];
	/**
	 * Sector last sent to the arrow listener, -1 before the first one in a gesture, so each change
	 * of direction is sent once.
	 */
	private int lastSector = -1;
	private long downTime = -1;
	private boolean multiMode = false;//区分多点按下和单点滑动（快点之后）
	private OnArrowActionListener arrowListener;
	private OnZoomActionListener zoomListener;
	private GestureDetector gestureDetector;	//手势检测类
	
	private boolean fecPtzMode = false;
	/**
	 * True between a direction start callback and its stop, so a stop is only sent after a start.
	 */
	private boolean arrowActive = false;
	
	private OnFECPTZActionListener fecPtzListener;
	/**
	 * Pointers currently down, keyed by pointer id; each entry is removed on its up or cancel
	 * event.
	 */
	private HashMap<Integer, TouchPoint> touchPoints = new HashMap<Integer, TouchPoint>();
	private double lastPinchDistance;
	private float pinchCenterX;
	private float pinchCenterY;
	private float zoomLevel = 0.0f;		//缩放级别
	/**
	 * Change to zoomLevel on each two-finger MOVE; starting from 0, 200 spreading MOVE events
	 * reach the 1.0 cap.
	 */
	private float zoomStep = 0.005f;	//缩放步长
	
	//双指摇动中两指的状态信息
	private TouchPoint firstTouch;
	/**
	 * The pointer lifted while two are tracked becomes firstTouch, and the one lifted last becomes
	 * lastTouch; their start and end positions decide the pinch direction.
	 */
	private TouchPoint lastTouch;
	
	public static String TAG = "PTZPopFrame";
	
	/**
	 * A gesture released within this many milliseconds of its down event is reported as a click.
	 */
	public static long CLICK_TIMEOUT_MS = 200;
	

	public PTZPopFrame(Context context) {
		super(context);
	}
	
	public PTZPopFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PTZPopFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//事先定义触控事件上下文变量
		int count = event.getPointerCount();
		int ptrIndex = event.getActionIndex();
		// Pointer id of the finger this action concerns, used as the key into touchPoints.
		int uid = event.getPointerId(ptrIndex);
		
		if(gestureDetector != null){
			gestureDetector.onTouchEvent(event);
		}
		
		//统一记录、管理触摸点状态
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
		{
			TouchPoint point = new TouchPoint(uid);
			point.setStart(event.getX(ptrIndex), event.getY(ptrIndex));
			touchPoints.put(uid, point);
			break;
		}
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		{
			TouchPoint point = touchPoints.get(uid);
			point.setCurrent(event.getX(ptrIndex), event.getY(ptrIndex));
			// The size is checked before removal: with two fingers down, the lifting one becomes
			// firstTouch; with one left, it becomes lastTouch.
			if(2 == touchPoints.size()){
				firstTouch = point;
			}else{
				if(1 == touchPoints.size()){
					lastTouch = point;
				}
			}
			
			touchPoints.remove(uid);
			break;
		}
		default:
			break;
		}

		// This bookkeeping runs before the mode branches, so the zoom decision on the last
		// finger's up already sees both saved touches.
		if(isFecPtzMode()){
			//云台摇动模式
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			{
				float dx = event.getX();
				float dy = event.getY();
				
				// The listener is called without a null check, so it has to be set before FEC mode
				// is turned on.
				fecPtzListener.onFecPtzAction(
						MotionEvent.ACTION_DOWN,
						false, 
						0, 
						dx, 
						dy);
				break;
			}
			case MotionEvent.ACTION_POINTER_DOWN:
			{
				if(count == 2){
					// Seeds the pinch distance when the second finger lands, so the first
					// two-finger MOVE has a value to compare against.
					lastPinchDistance = pinchDistance(event);
				}
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				if(count == 1){
					float dx = event.getX();
					float dy = event.getY();
					fecPtzListener.onFecPtzAction(
							MotionEvent.ACTION_MOVE,
							false, 
							0, 
							dx, 
							dy);
				}else if(count == 2){
					updatePinchCenter(event);
					double currentDistance = pinchDistance(event);
					// Only the direction of change matters: spreading adds zoomStep and anything
					// else subtracts it, clamped to 0..1; for example 0.998 plus 0.005 is capped
					// at 1.0.
					if(currentDistance > lastPinchDistance){
						zoomLevel += zoomStep;
						if(zoomLevel >= 1.0d){
							zoomLevel = 1.0f;
						}
					}else{
						zoomLevel -= zoomStep;
						if(zoomLevel <= 0.0f){
							zoomLevel = 0.0f;
						}
					}
					fecPtzListener.onFecPtzAction(
							MotionEvent.ACTION_MOVE, 
							true, 
							zoomLevel, 
							pinchCenterX, 
							pinchCenterY);

					lastPinchDistance = currentDistance;
				}
				break;
			}
			default:
				break;
			}
		}else{
			//四向保持
			if(count >= 2){
				setMultiMode(true);
				//多指按下前若单指方向控制已启动，补发停止命令
				if(arrowActive){
					arrowListener.onArrowAction(lastSector, 4, true, false);
					arrowActive = false;
				}
			}
			if(isMultiMode()){
				//处理放大缩小事件
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				// Down and move events are ignored in multi mode; only lift events lead to a zoom
				// decision.
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:{
					
					break;
				}
				default: {
			        //根据点的数量来判断是单点事件还是多点事件，单点则设置多点标示为否，如果是多点则设置为是。
					int pointCount  = event.getPointerCount();
		            // A count of 1 here means the last finger is lifting, because a POINTER_UP
		            // still counts the lifting pointer. Fingers that ended farther apart than they
		            // started give zoomIn true.
		            if( 1 == pointCount ){
		            	setMultiMode(false);
		            	double prev = SystemUtil.distance(firstTouch.getStart(), lastTouch.getStart());
			            double next = SystemUtil.distance(firstTouch.getCurrent(), lastTouch.getCurrent());
			            boolean zoomIn = (next > prev);
		            	zoomListener.onZoomAction(zoomIn);
		            } else {
		            	//多点事件,不做处理
		            }
					break;
				}
				}

			}else{
				//只处理必要的四向控制功能：多点触控时，放弃四向下发
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startRawPos[0] = event.getRawX();
					startRawPos[1] = event.getRawY();
					currentRawPos[0] = event.getRawX();
					currentRawPos[1] = event.getRawY();
					lastSector = -1;
					downTime = System.currentTimeMillis();
					break;
				case MotionEvent.ACTION_MOVE:
					currentRawPos[0] = event.getRawX();
					currentRawPos[1] = event.getRawY();
					double d = SystemUtil.distance(startRawPos, currentRawPos);
					// Movement shorter than 30 raw pixels from the anchor is ignored.
					if (d >= 30d) {
						double angle = computeAngle(startRawPos, currentRawPos);
						// Shifts the angle by π/8 and divides by π/4 to get sectors 0..7 centred
						// on the axes. Rightward (angle 0) gives 0.5, so sector 0; downward (π/2)
						// gives 2.5, so sector 2; leftward gives 4 and upward gives 6; the odd
						// sectors are diagonals.
						int sctor = (int) (((angle + Math.PI / 8d) % (Math.PI * 2d)) / (Math.PI / 4d));
						if (lastSector != sctor) {
							if (arrowListener != null) {
								arrowListener.onArrowAction(sctor, 4, false, false);
								arrowActive = true;
							}
							lastSector = sctor;
						}
						startRawPos[0] = currentRawPos[0];
						startRawPos[1] = currentRawPos[1];
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// A click is judged from the time since ACTION_DOWN. If no direction was
					// started, the lift only plays the system click sound.
					boolean isClick = System.currentTimeMillis() - downTime < CLICK_TIMEOUT_MS;
					if (arrowActive) {
						arrowListener.onArrowAction(lastSector, 4, true, isClick);
						arrowActive = false;
					} else {
						playSoundEffect(SoundEffectConstants.CLICK);
					}
					break;
				}
			}
		}
		// Consuming every event keeps the rest of the gesture, including later moves and ups,
		// coming to this view.
		return true;
	}
	
	/**
	 * Returns the direction from start to end in radians in [0, 2π), growing clockwise on screen
	 * because y points down. asin gives the 0..π/2 offset and the branches place it in its
	 * quadrant. The caller only passes points at least 30 pixels apart, so the distance is not
	 * zero.
	 */
	private double computeAngle(float[] start, float[] end) {
		double distance = SystemUtil.distance(start, end);
		double angle = Math.asin(Math.abs(end[1] - start[1]) / distance);
		if (end[0] > start[0] && end[1] >= start[1]) {
			// Bottom right.
		} else if (end[0] <= start[0] && end[1] > start[1]) {
			// Bottom left.
			angle = Math.PI - angle;
		} else if (end[0] < start[0] && end[1] <= start[1]) {
			// Top left.
			angle = Math.PI + angle;
		} else if (end[0] >= start[0] && end[1] < start[1]) {
			// Top right.
			angle = Math.PI * 2 - angle;
		}
		return angle;
	}

	/**
	 * Straight-line distance between the first two pointers; called only when two pointers are
	 * down.
	 */
	private double pinchDistance(MotionEvent event){
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(x * x + y * y);
	}

	private void updatePinchCenter(MotionEvent event){
		float x0 = event.getX(0);
		float y0 = event.getY(0);
		
		float x1 = event.getX(1);
		float y1 = event.getY(1);
		
		pinchCenterX = (x0 + x1) / 2.0f;
		pinchCenterY = (y0 + y1) / 2.0f;
	}

	public void setOnArrowActionListener(OnArrowActionListener l) {
		arrowListener = l;
	}
	
	public void setOnZoomActionListener(OnZoomActionListener l){
		zoomListener = l;
	}
	
	public void setOnFECPTZActionListener(OnFECPTZActionListener l){
		fecPtzListener = l;
	}
	
	public void setGestureDetector(GestureDetector detector){
		gestureDetector = detector;
	}
	
	/**
	 * 是否为多点模式
	 */
	public boolean isMultiMode() {
		return multiMode;
	}
	
	public void setMultiMode(boolean multiMode) {
		this.multiMode = multiMode;
	}
	
	public void setFECPTZMode(boolean mode){
		fecPtzMode = mode;
	}
	
	public boolean isFecPtzMode() {
		return fecPtzMode;
	}
	
	/**
	 * Start and final position of one pointer in view coordinates; the start is set on down and
	 * the current position only on lift.
	 */
	private class TouchPoint{
		
		private int pointerId;
		private float[] startPos = new float[2];
		private float[] currentPos = new float[2];
		
		public TouchPoint(int id){
			pointerId = id;
		}
		
		public void setStart(float x, float y){
			startPos[0] = x;
			startPos[1] = y;
		}
		
		public void setCurrent(float x, float y){
			currentPos[0] = x;
			currentPos[1] = y;
		}
		
		public float[] getStart() {
			return startPos;
		}
		
		public float[] getCurrent() {
			return currentPos;
		}
	}
	
	public interface OnArrowActionListener {

		/**
		 * 四向保持事件
		 */
		public void onArrowAction(int direction, int step, boolean stop, boolean click);
	}
	
	public interface OnZoomActionListener{
		public void onZoomAction(boolean zoomIn);
	}
	
	public interface OnFECPTZActionListener{
		public void onFecPtzAction(
				int event, 
				boolean multiMode, 
				float zoom, 
				float panTiltCenterX, 
				float panTiltCenterY);
	}
	
}
