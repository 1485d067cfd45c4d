/*
 * Moves a map marker along a path one straight segment at a time, splitting a total time by
 * segment length. setPath queues the points, measures each segment, and places the marker at the
 * first point, creating it if needed. start runs a worker that takes the next distance and point,
 * starts a linear TranslateAnimation to that point, and schedules a Timer of the same length to go
 * on to the next segment. When the queue is empty, the marker is set on the last point facing
 * along the final segment. setPath must be called before start; stop cancels the flag, the timer
 * and the thread.
 */
package com.pelnezo.ivms8700.map;

import android.view.animation.LinearInterpolator;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Marker动画。Marker按照路径点的顺序平移，走完所有点后结束。
 * 
 */
public class MarkerAnimator {
	private TranslateAnimation animation;

	private MoveListener moveListener;
	
	private AMap map;

	/**
	 * Total time for the whole path; each segment gets a share of it in proportion to its length.
	 */
	private long durationMillis = 10000;
	
	// 移动点列
	private LinkedBlockingDeque<LatLng> points = new LinkedBlockingDeque<LatLng>();
	// 每段路程的长度
	private LinkedBlockingDeque<Double> segmentDistances = new LinkedBlockingDeque<Double>();
	// 总路程长度
	private double totalDistance = 0;
	// 剩余路程长度
	private double remainingDistance = 0;
	// 终点坐标
	private LatLng lastPoint;
	// 终点坐标前一个点坐标
	private LatLng prevPoint;
	
	private BitmapDescriptor icon;

	private Marker marker = null;

	private int pointIndex = 0;

	/**
	 * Set when the marker is created before any icon exists, so that a later setPath applies the
	 * icon once one has been set.
	 */
	private boolean iconPending = false;

	private Thread moveThread = null; 

	private Timer moveTimer = null;

	public MarkerAnimator(AMap map) {
		this.map = map;
	}

	public void setPath(List<LatLng> geoPoints) {
		points.clear();
		for (LatLng geoPoint : geoPoints) {
			this.points.add(geoPoint);
		}

		// 设置最后一个点坐标
		if (geoPoints.size() > 1) {
			lastPoint = geoPoints.get(geoPoints.size() - 1); 
			prevPoint = geoPoints.get(geoPoints.size() - 2);
		}
		
		segmentDistances.clear();
		totalDistance = 0;
		for (int i = 0; i < geoPoints.size() - 1; i++) {
			double dis = AMapUtils.calculateLineDistance(geoPoints.get(i), geoPoints.get(i + 1));
			segmentDistances.add(dis);
			totalDistance += dis;
		}
		// 剩余路程为全程
		remainingDistance = totalDistance;

		// Needs at least one point, since removeFirst throws on an empty deque. Taking the start
		// point off leaves points and segmentDistances aligned, one destination for each distance.
		LatLng firstPoint = points.removeFirst();
		if (marker != null) {
			marker.setPosition(firstPoint);
			applyPendingIcon();
		} else {
			// icon此时可能还没有设置，设置后再应用
			if (icon == null) {
				iconPending = true;
			}
			marker = this.map.addMarker(new MarkerOptions()
			.belowMaskLayer(true)
			.position(firstPoint)
			.icon(icon)
			.title("")
			.anchor(0.5F, 0.5F));
		}
	}

	private void applyPendingIcon() {
		if (iconPending) {
			if (icon == null) {
				iconPending = true;
			} else {
				marker.setIcon(icon);
				iconPending = false;
			}
		}
	}

	public void setDuration(long duration) {
		// For example, 50 becomes 500 while 101 is kept.
		if (duration <= 100) {
			duration = 500;
		}

		durationMillis = duration;
	}
	
	public void start() {
		// Only the start point was given, so there is no destination to move to.
		if (points.size() < 1) {
			return;
		}

		pointIndex = 0;
		cancelled = false;
		if (moveThread != null) {
			moveThread.interrupt();
		}

		moveThread = new Thread(new Runnable() {
			@Override
			public void run() {
				 moveToNextPoint();
			  }

			  private void moveToNextPoint() {
			    try {
			      //Marker已经走完所有的点，则返回
			      if (0 > points.size() - 1) {
			    	  moveToLastPoint();
			        return;
			      }
			      
			      double dis = segmentDistances.poll();
			      // Example: 10000 ms over segments of 300 m and 700 m gives 3000 ms, then 7000
			      // ms.
			      long duration = (long) (durationMillis * (dis / totalDistance));
			      // 修改剩余路程
			      remainingDistance -= dis;
			      if (moveListener != null) {
			    	  // 防止有误差
			    	  if (remainingDistance < 0) {
			    		  remainingDistance = 0;
					}
			    	  
			    	  moveListener.onRemainingDistance(remainingDistance);
				}

			      LatLng currPoint = marker.getPosition();
			      LatLng next = points.poll();
			      if (moveTimer != null) {
			        moveTimer.cancel();
			      }
			      // Each segment gets a fresh Timer. It fires after that segment's duration and
			      // either runs the next step on the timer thread or snaps the marker to the last
			      // point when no points remain.
			      final Timer timer = new Timer();
			      moveTimer = timer;
			      moveTimer.schedule(new TimerTask() {
			        public void run() {
			        	if (cancelled) {
			        		timer.cancel();
			        		return;
			        	}
			        	if (points.size() > 0) {
			        		pointIndex++;
			        		moveToNextPoint();
						} else {
							moveToLastPoint();
							timer.cancel();
						}
			        }
			      }, duration);

			      float bearing = bearingBetween(currPoint, next);
			      // 调整marker的角度
			      marker.setRotateAngle(360 - bearing + map.getCameraPosition().bearing);
			      
			      animation = new TranslateAnimation(next);
			      animation.setInterpolator(new LinearInterpolator());
			      animation.setDuration(duration);
			      
			      animation.setAnimationListener(new Animation.AnimationListener() {
			    	  
					@Override
					public void onAnimationStart() {
					}
					
					@Override
					public void onAnimationEnd() {
						if (moveListener != null) {
							moveListener.onMoveEnd();
						}
					}
				});

			      // stop() may have run while this step was being prepared, so the step returns
			      // without starting the animation.
			      if (cancelled || Thread.interrupted()) {
			        marker.setAnimation(null);
			        return;
			      }
			      
			      marker.setAnimation(animation);
			      marker.startAnimation();
			    } catch (Throwable e) {
			      e.printStackTrace();
			    }
			  }
		});
		
		moveThread.start();
	}

	// 设置Marker到最后一个点
	private void moveToLastPoint() {
		float bearing = bearingBetween(prevPoint, lastPoint);
		marker.setRotateAngle(360 - bearing + map.getCameraPosition().bearing);
		marker.setPosition(lastPoint);
	}
	
	
	/**
	 * Converts atan2 of the longitude change over the latitude change into degrees, treating the
	 * coordinates as flat. A point due north gives 0 and a point due east gives 90, which makes
	 * the rotation 360 - 90 + 0 = 270 with an unrotated camera.
	 */
	private float bearingBetween(LatLng latLng1, LatLng latLng2) {
		return
				(float) (Math.atan2(
						latLng2.longitude - latLng1.longitude,
						latLng2.latitude - latLng1.latitude)
						/ Math.PI * 180);
	}

	/**
	 * Volatile because stop() writes it on the caller's thread while the worker and timer threads
	 * read it; start() resets it.
	 */
	volatile boolean cancelled = false;

	public void stop() {
		cancelled = true;
		if (marker != null) {
			marker.setAnimation(null);
		}

		if (moveTimer != null) {
			moveTimer.cancel();
		}

		if (moveThread != null) {
			moveThread.interrupt();
		}
		pointIndex = 0;
	}


	public void setIcon(final BitmapDescriptor icon) {
		// The old descriptor is recycled only when a different one replaces it, so setting the
		// same icon twice keeps it usable.
		if (this.icon != null && this.icon != icon) {
			this.icon.recycle();
		}
		
		this.icon = icon;
		
		if (marker != null) {
			marker.setIcon(icon);
		}
	}
	
	public void setMoveListener(MoveListener moveListener) {
		this.moveListener = moveListener;
	}

	/**
	 * Marker移动过程中的监听事件
	 */
	public interface MoveListener {
		/**
		 * Marker的移动结束
		 */
		void onMoveEnd();
		
		/**
		 * Marker剩余路程
		 * @param distanc
		 */
		void onRemainingDistance(double distanc);
	}
	
}
