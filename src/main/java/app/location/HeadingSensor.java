package app.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.baidu.location.f_2;

/**
 * The compass: the device's heading from its rotation-vector sensor, once a reading has come in.
 */
public class HeadingSensor implements SensorEventListener {
    private static HeadingSensor instance = null;

    private volatile boolean available = false;
    private volatile float heading = 0.0F;

    private HeadingSensor() {
        SensorManager manager = (SensorManager) f_2.b().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null) {
            manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public static synchronized HeadingSensor getInstance() {
        if (instance == null) {
            instance = new HeadingSensor();
        }
        return instance;
    }

    public boolean isAvailable() {
        return available;
    }

    /** Degrees clockwise from north */
    public float getHeading() {
        return heading;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] rotation = new float[9];
        float[] orientation = new float[3];
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        SensorManager.getOrientation(rotation, orientation);
        heading = ((float) Math.toDegrees(orientation[0]) + 360.0F) % 360.0F;
        available = true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
