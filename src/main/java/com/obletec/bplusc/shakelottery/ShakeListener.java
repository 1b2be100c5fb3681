/*
 * Detects shakes from accelerometer readings and reports each one to a single OnShakeListener.
 * Creating the object registers it for updates at game rate; unregisterSensor stops them and
 * registerSensor starts them again. A reading that arrives within 70 ms of the last accepted one
 * is skipped, and each accepted reading is compared with the previous one to estimate a speed.
 */
package com.obletec.bplusc.shakelottery;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 监听器，监听是否摇晃
 */
public class ShakeListener implements SensorEventListener {

	String tag = "ShakeListener";
	
	/**
	 * 两次检测的时间间隔
	 */
	private static final int UPDATE_INTERVAL_TIME = 70;
	
	private SensorManager sensorManager;
	
	private Sensor accelerometer;
	
	/**
	 * The time and axis values of the last accepted reading. They start at zero, so the first
	 * reading is measured over a gap of the whole epoch time and works out to a speed near zero,
	 * which means the first reading never counts as a shake.
	 */
	private long lastTime;
	/**
	 * 重力感应器感应获得变化数据
	 */
	private float lastX;

	private float lastY;

	private float lastZ;
	
	private Context context;
	private OnShakeListener listener;
	
	/**
	 * 构造器
	 */
	public ShakeListener(Context context){
		this.context = context;
		this.registerSensor();
	}

	/**
	 * 实例化一个SensorManager
	 * 获取加速度传感器
	 * 注册listener listener参数是实现SensorListener接口的地方
	 * unregisterSensor()，停止传感器监听
	 */
	public void registerSensor() {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        //获取加速度传感器 
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        
        //注册listener listener参数是实现SensorListener接口的地方
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
	}
	
	/***
	 * 设置当前listener
	 */
	public void setListener(OnShakeListener listener) {
		// The listener must be set before the first qualifying reading arrives, because
		// onSensorChanged calls it without checking for null.
		this.listener = listener;
	}
	
	
	public void unregisterSensor() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		//当前时间，手机加速的时候，加速度会发生变化
        long currentTime = System.currentTimeMillis(); 
        long gabOfTime = (currentTime - lastTime);
        if(gabOfTime < UPDATE_INTERVAL_TIME) return;
         
        //获取系统时间 
        lastTime = currentTime; 
        float x = event.values[SensorManager.DATA_X];  
        float y = event.values[SensorManager.DATA_Y];  
        float z = event.values[SensorManager.DATA_Z];
        
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
         
        lastX = x;
        lastY = y; 
        lastZ = z;
         
        // The change in acceleration per millisecond, scaled by 10000. For example, a change of 3
        // on each axis (magnitude about 5.2) over 70 ms gives about 742, which is below the
        // threshold; a magnitude of 21 over 70 ms is needed to reach 3000.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ)  
                / gabOfTime * 10000;    
        
        //达到这个值才算是摇晃
        if (speed >= 3000.0) {
        	// This fires on every qualifying reading while the listener is registered;
        	// ShakeActionListener unregisters on the first one so repeats are not reported.
        	listener.onShake();
        }  
		
	}
}
