/*
 * Runs a foreground service that counts steps from accelerometer readings and keeps the total in
 * memory, in the notification and in the database. onCreate loads today's stored count and posts
 * the notification. A start command then registers the sensor listener. Its readings go to
 * StepDetector, which calls step back for each detected step. Each step raises the count,
 * refreshes the notification text, sends a local broadcast and stores the step through
 * StepTableHelper. A stop command unregisters the sensor and stops the service.
 */
package ir.obleren.core.pedometer.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ir.obleren.R;
import ir.obleren.app.App;
import ir.obleren.app.activities.StepCounterActivity;
import ir.obleren.core.pedometer.database.HealthDatabase;
import ir.obleren.core.pedometer.database.StepTableHelper;
import ir.obleren.core.pedometer.listeners.StepListener;
import ir.obleren.core.pedometer.sensors.StepDetector;

import java.util.Date;

public class HealthService extends Service implements SensorEventListener, StepListener {

	/**
	 * Action of the local broadcast sent after every step; the intent carries no extras, so
	 * receivers must read the count from elsewhere.
	 */
	public static final String HEALTH_ACTION_STEPS = "ir.fastfit.pedometer";

	public static final String HEALTH_COMMAND_START_STEP_COUNTER = "step_service_start";
	public static final String HEALTH_COMMAND_STOP_STEP_COUNTER = "step_service_stop";

	public static final int NOTIFICATION_ID = 1;

	private SensorManager sensorManager;
	private Sensor accel;
	private StepDetector simpleStepDetector;
	private HealthDatabase database;

	private int numSteps;

	private NotificationManager notificationManager;
	private NotificationCompat.Builder notifyBuilder;

	/**
	 * Set in onCreate and cleared in onDestroy, so isInstanceCreated tells whether a service
	 * object is currently alive.
	 */
	private static HealthService instance;

	public static boolean isInstanceCreated() {
		return instance != null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Get an instance of the SensorManager
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		accel = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		simpleStepDetector = new StepDetector();
		simpleStepDetector.registerListener(this);

		database = HealthDatabase.getInstance(this);

		// Seeds the counter with the stored count for the current date, so a recreated service
		// continues from that total instead of zero.
		numSteps = StepTableHelper.getStepCount(new Date(System.currentTimeMillis()), database.getReadableDatabase());

		// Must come after numSteps is loaded, because it posts the loaded count.
		startForeground();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String action = intent.getAction();
		if (action != null) {
			switch (action) {
			case HEALTH_COMMAND_START_STEP_COUNTER:
				startStepCounter();
				break;
			case HEALTH_COMMAND_STOP_STEP_COUNTER:
				stopStepCounter();
				break;
			}
		}

		// START_NOT_STICKY: if the process is killed, the system does not recreate the service
		// until another start command arrives.
		return Service.START_NOT_STICKY;
	}

	private void startForeground() {
		final Intent notificationIntent = new Intent(this, StepCounterActivity.class);
		final PendingIntent pendingIntent = PendingIntent.getActivities(this, 0, new Intent[] { notificationIntent }, 0);

		notifyBuilder = new NotificationCompat.Builder(this, App.CHANNEL_ID)
				.setContentTitle(getString(R.string.daily_step_counter))
				.setContentText(String.format("%s / %s", 0, 6000))
				.setSmallIcon(R.drawable.ic_notification)
				.setContentIntent(pendingIntent);

		startForeground(NOTIFICATION_ID, notifyBuilder.build());

		// The builder first shows 0 / 6000; this replaces it at once with the loaded count, e.g.
		// 1250 / 6000.
		updateStepCount(numSteps);

	}

	private void startStepCounter() {
		sensorManager.registerListener(this, accel, SensorManager.SENSOR_DELAY_FASTEST);
	}

	private void stopStepCounter() {
		sensorManager.unregisterListener(this);
		// stopSelf leads to onDestroy, which unregisters the listener a second time.
		stopSelf();
	}

	private void updateStepCount(int numSteps) {
		// Reuses the single builder and NOTIFICATION_ID, so the foreground notification is updated
		// in place rather than duplicated.
		notificationManager.notify(NOTIFICATION_ID, notifyBuilder.setContentText(String.format("%s / %s", numSteps, 6000)).build());
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// The event timestamp is in nanoseconds, and values hold the x, y and z acceleration.
			simpleStepDetector.updateAccel(event.timestamp, event.values[0], event.values[1], event.values[2]);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void step(long timeNs) {
		// Invoked by StepDetector through registerListener; timeNs is not used here.
		numSteps++;
		updateStepCount(numSteps);

		Intent intent = new Intent(HEALTH_ACTION_STEPS);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

		// Every detected step causes its own database write.
		StepTableHelper.addStep(database.getWritableDatabase());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		sensorManager.unregisterListener(this);

		instance = null;
	}

}
