/*
 * Listens to the accelerometer and calls ShakeListener2.onShake after repeated fast motion. The
 * constructor registers the listener through start() and swallows its exceptions, so a device
 * without sensors leaves the detector inert. Samples are processed at most every 100 ms. Each
 * sample's change in the summed axes is turned into a speed, and three fast samples without a
 * pause longer than 500 ms fire one shake, with shakes at least 1000 ms apart.
 */
package com.quanerex.scrabble.classicwordsplus;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public final class ShakeDetector implements SensorEventListener
{
  private long lastMoveTime;
  private long lastSampleTime;
  private float lastX;
  private float lastY;
  private float lastZ;
  private int shakeCount;
  private long lastShakeTime;
  private SensorManager sensorManager;
  private Sensor accelerometer;
  private ShakeListener2 listener;
  private Context context;

  public ShakeDetector(final Context ctx) {
	// lastSampleTime starts at 0, so the first sample has a huge diffTime and its speed comes out
	// near 0; it only seeds these values.
	lastX=-1.0f; lastY=-1.0f; lastZ=-1.0f;
	shakeCount=0;
	accelerometer = null;
    context = ctx;
    try{
    	start();
    } catch(final Exception e){
    	e.printStackTrace();
    }
  }

  public final void setShakeListener(final ShakeListener2 shakeListener) {
    listener = shakeListener;
  }

  public final void start() { 
    // Throws instead of returning false; the constructor catches this, but a direct call to
    // start() must handle it.
    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE); 
    if (sensorManager == null){
    	throw new UnsupportedOperationException("Sensors not supported");
    }
    boolean isAccelerometerSupported = false; 
    final List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
    if (sensors.size()>0) { 
    	accelerometer = sensors.get(0);
    	isAccelerometerSupported = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME); 
    } 
    // A failed registration is undone before throwing, so no half-registered listener is left
    // behind.
    if (!isAccelerometerSupported) {
      if(accelerometer!=null){
    	sensorManager.unregisterListener(this, accelerometer);
      }
      throw new UnsupportedOperationException("Accelerometer not supported");
    }
  } 

  public final void stop() { 
    if (sensorManager!=null){
    	if (accelerometer!=null){
    		sensorManager.unregisterListener(this, accelerometer);		
    	}
    	// Clearing the manager makes a second stop() a no-op; start() must be called again to
    	// resume.
    	sensorManager = null;
    }
  }

@Override
public final void onSensorChanged(final SensorEvent event) {
	final int sensorType = event.sensor.getType();
	final float values[] = event.values;

	if (sensorType == Sensor.TYPE_ACCELEROMETER) {
		final long now = System.currentTimeMillis();
		
		// Clear shake count if the phone has been static for a while
		if ((now - lastMoveTime) > 500) {
			shakeCount=0;
		}

		if ((now - lastSampleTime) > 100) {
			final long diffTime = (now - lastSampleTime);
			lastSampleTime = now;
			final float x = values[0];
			final float y = values[1];
			final float z = values[2];

			final float deltaTotG = (x+y+z)-lastX-lastY-lastZ;
			
			// Example: a summed change of 4 over 100 ms gives 4 / 100 * 10000 = 400, which is
			// above 350 and counts as one fast move.
			final float speed = Math.abs(deltaTotG) / diffTime * 10000;

			// This statement requires three successive relatively fast movements to trigger the shake
			if ((speed > 350)){
				shakeCount++;
				// With three counts but less than 1000 ms since the last shake, the count keeps
				// growing, so the shake fires on the first fast sample after the 1000 ms gap.
				if (shakeCount >= 3 && now-lastShakeTime > 1000){
					lastShakeTime = now;
					shakeCount=0;
					if (listener != null) {
						listener.onShake();
					}
				}
				lastMoveTime = now;
			}
			
			lastX = values[0];
			lastY = values[1];
			lastZ = values[2];
		}
	}
}

@Override
public final void onAccuracyChanged(final Sensor sensor, final int accuracy) { }

}
