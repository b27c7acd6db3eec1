/*
 * Runs a live wallpaper whose engine forwards scroll offsets, touch-downs, accelerometer readings
 * and device orientation to an IsolatedRenderer. On service creation it subscribes to changes in
 * the "WallpaperPrefs" store. Each engine's onCreate enables touch events, registers the
 * accelerometer, caches the default display and starts an orientation listener. Its onDestroy
 * unregisters the accelerometer and disables the orientation listener. Before an accelerometer
 * reading reaches the renderer, its axes are remapped for the current display rotation. The raw
 * reading is also kept in static fields shared by every instance.
 */
package airborne.nbawp;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import valrarix._engine20.BaseWallpaperService;
import valrarix._engine20.Utility;

public final class WallpaperService
extends BaseWallpaperService<IsolatedRenderer>
implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Set by each engine's onCreate, so the most recently created engine's display wins;
	 * onSensorChanged reads it to pick the axis remapping.
	 */
	private Display _display;
	/**
	 * Assigned by the engine constructor, which receives the service itself, and used for every
	 * system service lookup below.
	 */
	Context _context = null;
	
	public void onCreate()
	{
		super.onCreate();
		
		//Set up the preference listener
		SharedPreferences sharedPrefs = getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE);
		sharedPrefs.registerOnSharedPreferenceChangeListener(this);
		// Runs the handler once with a null key so it can read all current values before any
		// change arrives; its body is empty.
		this.onSharedPreferenceChanged(sharedPrefs, null);
	}

    //Called when the wallpaper creates its renderer
	protected IsolatedRenderer createRenderer()
    { return new IsolatedRenderer(this); }
	
    //Called when the wallpaper engine is created, which is the starting point for what we do
	public Engine onCreateEngine()
    { return new WallpaperEngine(this); }

	//Callback when a preference has been changed
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key)
	{
	}

	
	
	//WALLPAPER ENGINE
	private final class WallpaperEngine
	extends BaseWallpaperService<IsolatedRenderer>.BaseWallpaperEngine
	implements SensorEventListener
	{
		//Sensor state
		private int accelerometerState = 0;
		/**
		 * Starts true; OrientationListener.start only enables the listener while it holds, and
		 * updateStatus starts or stops the listener to match it.
		 */
		private boolean pref_usesensor = true;
		private OrientationListener orientationListener;

        WallpaperEngine(Context context)
		{ super(); _context = context; }

		@Override
		public void onCreate(SurfaceHolder surfaceHolder)
		{	
            super.onCreate(surfaceHolder);

            setTouchEventsEnabled(true);
			
            setAccelerometer(true);

            WindowManager myWindowManager = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
            _display = myWindowManager.getDefaultDisplay();
            
            orientationListener = new OrientationListener(_context);
            orientationListener.start();

		}

		@Override
		public void onDestroy()
		{
            super.onDestroy();
            // onCreate registered once, so the count drops from 1 to 0 here and the listener is
            // actually unregistered.
            setAccelerometer(false);
            orientationListener.stop();
		}

        @Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int offsetXInPixels, int yOffsetInPixels)
		{
            // Preview instances ignore offset changes, so only the installed wallpaper pans.
            if (!isPreview())
            { renderer.onOffsetsChanged(xOffset, yOffset); }
		}
		
		@Override
        public void onTouchEvent(MotionEvent event)
        {
            super.onTouchEvent(event);

            if (event != null)
            {
                // Only a plain ACTION_DOWN reaches the renderer; moves, ups and other actions are
                // dropped.
                switch (event.getAction())
                {
    	            case MotionEvent.ACTION_DOWN:
    	                renderer.onTouch(event.getX(), event.getY());
    	                break;
    	            default: break;
                }
            }
        }
		
		
		//-------------
        //Sensor Events
        //-------------
        @Override
        public void onSensorChanged(SensorEvent event)
        {
            if (event != null)
            {
                SensorManager sensorManager = (SensorManager)_context.getSystemService(Context.SENSOR_SERVICE);
                Sensor sensorAcceleration;
                sensorAcceleration = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                // Reference comparison with the default accelerometer filters out any other
                // sensor; the length check guarantees x, y and z exist.
                if ((event.sensor == sensorAcceleration) && (event.values != null) && (event.values.length > 2) && (renderer != null))
                {
                	long eventTime = event.timestamp;
    				float x = event.values[0];
    				float y = event.values[1];
    				float z = event.values[2];
    				
    				// Raw, unrotated values are stored.
    				lastMotionX = x;
    				lastMotionY = y;
    				lastMotionZ = z;
    				lastMotionUpdate = eventTime;
    				
                    int screen_rotation = Utility.getDisplayRotation(_display);
                	// Remaps device axes to screen axes, e.g. ROTATION_90 with raw (3, 5, 9) sends
                	// (5, -3, -9); z is always negated, and any other rotation value sends
                	// nothing.
                	if (screen_rotation == Surface.ROTATION_0)
                	{ renderer.onAccelerationChange(-x, -y, -z); }
                	else if (screen_rotation == Surface.ROTATION_90)
                	{ renderer.onAccelerationChange(y, -x, -z); }
                	else if (screen_rotation == Surface.ROTATION_180)
                	{ renderer.onAccelerationChange(x, y, -z); }
                	else if (screen_rotation == Surface.ROTATION_270)
                	{ renderer.onAccelerationChange(-y, x, -z); }
                }
            }
        }
		
		//Turns the accelerometer listener on or off, keeping a count of registrations so it is registered only once
        void setAccelerometer(boolean value)
        {
            SensorManager sensorManager = (SensorManager)_context.getSystemService(Context.SENSOR_SERVICE);
            Sensor sensorAcceleration = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            if (value == true)
            {
                // The count only moves between 0 and 1, so repeated enable calls cannot register
                // the listener twice.
                if (this.accelerometerState <= 0)
                {
                    this.accelerometerState++;
                    sensorManager.registerListener(this, sensorAcceleration, SensorManager.SENSOR_DELAY_NORMAL);
                }
            }
            else if (value == false)
            {
                // A disable without a prior enable does nothing; after the decrement the count is
                // clamped back to 0 when unregistering.
                if (this.accelerometerState > 0)
                {
                    this.accelerometerState--;
                    if (this.accelerometerState <= 0)
                    { sensorManager.unregisterListener(this, sensorAcceleration); this.accelerometerState = 0; }
                }
            }
        }
	    /**
	     * Accuracy changes are ignored.
	     */
	    @Override
	    public void onAccuracyChanged(Sensor sensor, int accuracy)
	    { }
	    
        //Separate listener that detects if the phone is being rotated.
        private class OrientationListener extends OrientationEventListener
        {
        	/**
        	 * Records whether enable was called, so updateStatus knows which transition is needed.
        	 */
        	private boolean isEnabled = false;
        	
            OrientationListener(Context context)
            { super(context, SensorManager.SENSOR_DELAY_NORMAL); }
            
            public void onOrientationChanged(int orientation)
            {
            	// ORIENTATION_UNKNOWN, reported when the device lies flat, becomes 0; otherwise
            	// the angle in degrees (0 to 359) is passed on.
            	if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
            	{ renderer.onOrientationChange(0); }
            	else if (OrientationEventListener.ORIENTATION_UNKNOWN != orientation)
            	{ renderer.onOrientationChange(orientation); }
            }
            
            /**
             * Enables through the outer orientationListener field, which holds this same object
             * once onCreate has assigned it.
             */
            public void start()
            { if (this.canDetectOrientation() && pref_usesensor) { orientationListener.enable(); isEnabled = true; } }
            
            /**
             * Disables unconditionally, even if start never enabled the listener.
             */
            public void stop()
            { orientationListener.disable(); isEnabled = false; }
            
            /**
             * Brings the listener's state in line with pref_usesensor, starting or stopping only
             * when the two disagree.
             */
            public void updateStatus()
            { if (pref_usesensor) { if (!isEnabled) { start(); } } else { if (isEnabled) { stop(); } } }
        }
	}
	
	
	//Last accelerometer reading
	private static float lastMotionX = 0f;
	private static float lastMotionY = 0f;
	private static float lastMotionZ = 0f;
	/**
	 * Copied from SensorEvent.timestamp, which is in nanoseconds.
	 */
	private static long lastMotionUpdate = 0;
}
