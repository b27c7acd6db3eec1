/*
 * Draws a 3D scene where basketballs bounce inside a JBullet physics box over a court image, with
 * the team, court, ball style and ball count taken from shared preferences. Preference callbacks
 * only set flags (reloadAssets, _buffersNeedUpdate) and rebuild the ball list, and onDrawFrame
 * acts on those flags on the GL thread: it reloads textures, then bakes the court and ball images
 * into two framebuffers. Each frame then places the camera from the eased scroll offset, steps the
 * static physics world, draws the baked court and lets the ThingManager update and render the
 * balls. onContextChanged must run before the first frame, because it creates the shader programs
 * and both framebuffers that the bake and the court draw read.
 */
package airborne.nbawp;

import android.content.Context;
import android.content.SharedPreferences;

import com.bulletphysics.collision.broadphase.AxisSweep3;
import com.bulletphysics.collision.dispatch.CollisionDispatcher;
import com.bulletphysics.collision.dispatch.DefaultCollisionConfiguration;
import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.collision.shapes.StaticPlaneShape;
import com.bulletphysics.dynamics.DiscreteDynamicsWorld;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.dynamics.RigidBodyConstructionInfo;
import com.bulletphysics.dynamics.constraintsolver.SequentialImpulseConstraintSolver;
import com.bulletphysics.linearmath.DefaultMotionState;
import com.bulletphysics.linearmath.Transform;

import valrarix._engine20.BaseRenderer;
import valrarix._engine20.FrameBuffer;
import valrarix._engine20.GlobalTime;
import valrarix._engine20.Mesh;
import valrarix._engine20.ShaderProgram;
import valrarix._engine20.ThingManager;
import valrarix._engine20.Vector3;
import valrarix._engine20.Vector4;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;
import javax.vecmath.Vector3f;

public final class IsolatedRenderer
		extends BaseRenderer
		implements SharedPreferences.OnSharedPreferenceChangeListener
{
	// Some useful constants/values
	// -----------------------------------------------------------------------

	// Preference names
	private final String PREF_TEAM = "pref_team";
	private final String PREF_COURT = "pref_court";
	private final String PREF_BALL = "pref_ball";
	private final String PREF_NUMBALLS = "pref_numballs";

	// Some other pref settings
	private boolean isPaused = false;
	/**
	 * Set only here. It switches updateCamera to the side-on debug view.
	 */
	private boolean physicsCheck = false;

	// Our frame timer
	private final GlobalTime time = new GlobalTime();

	// Multipliers for center bias bounces + other fancy shit
	public static float centerDriftMultiplier = 0.0f;
	/**
	 * Last acceleration sample that counted as a big change. setImpulseVector compares new
	 * readings against it, and it is static, so every renderer instance shares it.
	 */
	static final Vector3 impulseDelta = new Vector3();

	// Camera stuff
	private static final float CAMERA_Z_POS = 2.0f;
	private static final float CAMERA_Y_POS = 0.0f;
	private static final float CAMERA_X_RANGE = 0.5f;
	private static final float LAND_CAMERA_Z_POS = 2.0f;
	private static final float LAND_CAMERA_X_RANGE = 1.0f;
	/**
	 * Target scroll position set by onOffsetsChanged. cameraOffset eases toward it in
	 * updateCamera, and both start at 0.5, which puts the camera at x = 0.
	 */
	private float cameraOffsetDesired = CAMERA_X_RANGE;
	private float cameraOffset = cameraOffsetDesired;

	// List to help us decode team colors (presented here in RGBA bytes)
	private HashMap<String, Vector4> teamPrimaryColors = new HashMap<String, Vector4>();
	private HashMap<String, Vector4> teamSecondaryColors = new HashMap<String, Vector4>();

	// User's preferences
	private String prefTeam = "nobody";
	private String prefCourt = "wood";
	private String prefBall = "allstar";
	private String prefNumBalls = "1";
	boolean drawClubhouseCourt = false;
	boolean drawStreetCenterLine = false;
	boolean useOfficialBall = false;
	boolean useTwoToneBall = false;
	boolean useBlackBall = false;
	boolean _showReflection = true;

	// Something has changed, so we should reload our textures.
	private boolean reloadAssets = true;

	// Physics stuff
	static DiscreteDynamicsWorld dynamicWorld;
	/**
	 * Z is up in this world, because gravity points along negative z. These values place the
	 * ceiling plane at z = 3.5 and the side walls at x = ±1.1 and y = ±1.0, all in
	 * setUpPhysicsBoundaries.
	 */
	static final float CEILING_Z = 3.5f;
	static final float WALL_X = 1.1f;
	static final float WALL_Y = 1.0f;

	// A list of the balls going down the court.  Keep things organized.
	ThingManager _thingManager = new ThingManager();

	// RTT/render-to-texture crap
	boolean _buffersNeedUpdate = true;
	/**
	 * Render targets for the baked ball and court images. They stay null until onContextChanged
	 * creates them, and onDestroy releases them only if they were created.
	 */
	private FrameBuffer ballFB = null;
	private FrameBuffer courtFB = null;

	// Colors to render clubhouse court with
	private Vector4 prefClubhousePrimaryColor = new Vector4();
	private Vector4 prefClubhouseSecondaryColor = new Vector4();



	// General class goo
	// -----------------------------------------------------------------------

	public IsolatedRenderer(final Context context)
	{
		// The physics world and both team color maps have to exist before the preference callback
		// below runs. teamFromPrefs reads the maps, and the ball rebuild it triggers adds bodies
		// to the world.
		super(context);

		// Set up ze physics
		setUpPhysicsWorld();
		setUpPhysicsBoundaries();

		// Get the team primary/secondary colors
		buildTeamColorList();

		// Listen for preference changes and apply the current ones
		SharedPreferences prefs = context.getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE);
		// Calling the listener by hand with a null key applies the stored values once at startup.
		// The handler ignores the key and rereads every preference.
		prefs.registerOnSharedPreferenceChangeListener(this);
		onSharedPreferenceChanged(prefs, null);
	}



	@Override
	public void onOffsetsChanged(float xOffset, float yOffset)
	{
		// Only the target is stored here. The camera moves toward it gradually in updateCamera, so
		// a sudden jump in scroll position does not snap the view.
		cameraOffsetDesired = xOffset;
	}



	@Override
	public void onDestroy()
	{
		// The framebuffers are released before the listener is removed and before the base class
		// is torn down, while rm.gl can still be used for the GL calls.
		if( ballFB != null ) ballFB.destroy(rm.gl);
		if( courtFB != null ) courtFB.destroy(rm.gl);
		context.getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}



	@Override
	public void onContextChanged()
	{
		// A new GL context makes earlier GL objects unusable. Shaders and framebuffers are
		// therefore created again here, and reloadAssets makes the next frame reload every
		// texture.
		super.onContextChanged();

		// Load any assets we haven't yet loaded, and tell our managers we've
		// got a new context.
		reloadAssets = true;
		rm.shaderManager.createProgram(rm.gl, "simple", "simple_vs", "simple_ps");
		rm.shaderManager.createProgram(rm.gl, "ball", "bball_vs", "bball_ps");
		rm.shaderManager.createProgram(rm.gl, "tint", "simple_vs", "tint_ps");
		rm.shaderManager.createProgram(rm.gl, "blend", "simple_vs", "blend_ps");
		rm.shaderManager.createProgram(rm.gl, "two_tone_ball", "simple_vs", "two_tone_ball_ps");
		rm.gl.glDepthFunc(GL10.GL_LEQUAL);
		rm.gl.glEnable(GL10.GL_CULL_FACE);

		// Set up FBOs
		ballFB = new FrameBuffer(rm.gl, 512, 512, GL10.GL_TEXTURE_2D, GL10.GL_RGBA);
		courtFB = new FrameBuffer(rm.gl, 1024, 1024, GL10.GL_TEXTURE_2D, GL10.GL_RGBA);

		// The new framebuffers start out empty, so the next frame must bake the court and ball
		// images again.
		_buffersNeedUpdate = true;

		// Set up our balls
		loadNumBallsFromPrefs();
	}



	/**
	 * Removes every thing tagged "basketball" and then builds the ball set again from
	 * prefNumBalls. New balls are added only when the manager is empty after that removal. Each
	 * ball captures ballFB and _showReflection when it is constructed, so callers rebuild the set
	 * after changing either value.
	 */
	private void loadNumBallsFromPrefs()
	{
		_thingManager.clearByTargetname("basketball");
		if( _thingManager.count() == 0 )
		{
			// Build up some balls...
			switch( Integer.parseInt(prefNumBalls) )
			{
				// The cases fall through on purpose, so each case adds its own ball plus every
				// ball below it. For "3" this adds balls at (-1, 0.5), (1, 0.5) and (0, 0.5), all
				// starting at height z = 2.0. A text that is not a number makes parseInt throw
				// NumberFormatException.
				case 5:
					ThingBasketball bb5 = new ThingBasketball(0.5f, -0.5f, CAMERA_Z_POS, ballFB, _showReflection);
					_thingManager.add(bb5);
				case 4:
					ThingBasketball bb4 = new ThingBasketball(-0.5f, -0.5f, CAMERA_Z_POS, ballFB, _showReflection);
					_thingManager.add(bb4);
				case 3:
					ThingBasketball bb3 = new ThingBasketball(-1f, 0.5f, CAMERA_Z_POS, ballFB, _showReflection);
					_thingManager.add(bb3);
				case 2:
					ThingBasketball bb2 = new ThingBasketball(1f, 0.5f, CAMERA_Z_POS, ballFB, _showReflection);
					_thingManager.add(bb2);
				// Any count other than 2 to 5, such as 0 or 9, falls through to case 1 and builds
				// a single ball.
				default:
				case 1:
					ThingBasketball bb1 = new ThingBasketball(0f, 0.5f, CAMERA_Z_POS, ballFB, _showReflection);
					_thingManager.add(bb1);
			}
		}
	}



	/**
	 * Each preference-dependent texture is loaded only if its file exists or is already loaded.
	 * Otherwise a fixed fallback is loaded instead: logo_allstar, bg_wood, basketball_wood or
	 * ball_allstar. The meshes and fixed textures below are requested every time this method runs.
	 */
	public void precacheAssets()
	{
		// Team logo
		if( rm.texManager.fileExistsOrIsLoaded("logo_" + prefTeam) )
		{
			rm.texManager.loadTextureFromPath(rm.gl, "logo_" + prefTeam, false, true);
		}
		else
		{
			// Couldn't load the team logo, so load something else useful
			rm.texManager.loadTextureFromPath(rm.gl, "logo_allstar", false, true);
		}

		// What court do we want?
		if( rm.texManager.fileExistsOrIsLoaded("bg_" + prefCourt) )
		{
			rm.texManager.loadTextureFromPath(rm.gl,  "bg_" + prefCourt);
		}
		else
		{
			rm.texManager.loadTextureFromPath(rm.gl,  "bg_wood");
		}

		// What basketball?
		if( rm.texManager.fileExistsOrIsLoaded("basketball_" + prefBall) )
		{
			rm.texManager.loadTextureFromPath(rm.gl,  "basketball_" + prefBall);
		}
		else
		{
			rm.texManager.loadTextureFromPath(rm.gl,  "basketball_wood");
		}

		// Team overlay for the ball
		if( rm.texManager.fileExistsOrIsLoaded("ball_" + prefTeam) )
		{
			rm.texManager.loadTextureFromPath(rm.gl,  "ball_" + prefTeam, false, true);
		}
		else
		{
			// Couldn't load the team ball overlay, so load something else useful
			rm.texManager.loadTextureFromPath(rm.gl,  "ball_allstar", false, true);
		}
		rm.meshManager.createMeshFromFile(rm.gl,  "court_mesh");
		rm.meshManager.createMeshFromFile(rm.gl,  "logo_mesh");
		rm.meshManager.createMeshFromFile(rm.gl,  "center_line_mesh");
		rm.meshManager.createMeshFromFile(rm.gl,  "center_line_mesh_2");
		rm.meshManager.createMeshFromFile(rm.gl,  "center_line_mesh_3");
		rm.meshManager.createMeshFromFile(rm.gl,  "center_line_mesh_4");
		rm.texManager.loadTextureFromPath(rm.gl, "court_shadow");
		rm.texManager.loadTextureFromPath(rm.gl, "color_overlay");
		rm.texManager.loadTextureFromPath(rm.gl, "center_line");
		rm.texManager.loadTextureFromPath(rm.gl, "bg_wood_bw");

		rm.meshManager.createMeshFromFile(rm.gl, "plane_rendertarget");
		rm.texManager.loadTextureFromPath(rm.gl, "ball_official");

		ThingBasketball.precache(rm);
	}



	/**
	 * Runs at the start of a frame, so texture work happens on the GL thread even when the
	 * preference change came from another thread. Every texture is unloaded first, which means
	 * textures from the old team or court do not carry over.
	 */
	private void checkAssetReload()
	{
		if( reloadAssets )
		{
			rm.texManager.unload(rm.gl);
			precacheAssets();
			reloadAssets = false;
		}
	}



	// Handle events
	// ------------------------------------------------------------------------

	public void onTouch(final float xPos, final float yPos)
	{
		// The surface size is passed along so the manager can relate the screen coordinates to the
		// scene.
		_thingManager.checkTouch(xPos, yPos, surfaceWidth(), surfaceHeight());
	}



	/**
	 * Left empty, so rotation changes have no effect here. Orientation is handled by updateCamera
	 * checking isLandscape.
	 */
	public void onOrientationChange(final int rotation)
	{
	}



	/**
	 * Every accelerometer reading goes to setImpulseVector, which moves the shared
	 * centerDriftMultiplier.
	 */
	public void onAccelerationChange(final float x, final float y, final float z)
	{
		// Change our center bias multiplier based on the orientation!
		setImpulseVector(x, y, z);
	}



	// Reset our center bias whenever gravity changes direction significantly.
	private void setImpulseVector(final float x, final float y, final float z)
	{
		// Track the acceleration vector to determine if we need to shake
		// off some inertia (a center bias multiplier)
		final float deltaX = Math.abs(impulseDelta.x - x);
		// A reading counts as a big change only when all three axes differ from the stored sample
		// by more than 0.1. A change on just one or two axes counts as quiet.
		final float deltaY = Math.abs(impulseDelta.y - y);
		final float deltaZ = Math.abs(impulseDelta.z - z);
		// Example: stored (0, 0, 9.8) and new (0.5, 0.3, 9.5) give deltas 0.5, 0.3 and 0.3, all
		// above 0.1. The multiplier therefore drops by 0.2, and the new reading becomes the stored
		// sample.
		if( deltaX > 0.1f && deltaY > 0.1f && deltaZ > 0.1f )
		{
			// Only a big change updates impulseDelta, so slow drift is always measured against the
			// last big change, not against the previous reading.
			centerDriftMultiplier -= 0.2f;
			impulseDelta.set(x, y, z);
		}
		else
		{
			// Quiet readings raise the multiplier by 0.03. Starting from 0 it takes 34 readings to
			// reach the clamp at 1, and a single big change takes 0.2 away.
			centerDriftMultiplier += 0.03f;
		}

		// Keep the multiplier in bounds
		if( centerDriftMultiplier < 0 ) centerDriftMultiplier = 0;
		else if( centerDriftMultiplier > 1 ) centerDriftMultiplier = 1;
	}



	/**
	 * The order of steps matters. updateRenderBuffers resets the camera and projection matrices to
	 * identity, so updateCamera has to run after it. The main clear has to come after the bake has
	 * switched back to the default framebuffer.
	 */
	@Override
	public void onDrawFrame()
	{
		// Check if we should reload the assets
		checkAssetReload();

		// Get the frame delta; freeze it while paused.
		time.updateTime();
		// time is updated once per frame. The same delta feeds the physics step and the ball
		// updates, while updateCamera reads sTimeDelta directly.
		float delta = time.sTimeDelta;
		// A zero delta stops physics and ball updates together, but the camera easing keeps using
		// the real frame time.
		if( isPaused ) delta = 0;

		// Face culling
		rm.gl.glCullFace(GL10.GL_BACK);
		rm.gl.glFrontFace(GL10.GL_CCW);
		rm.gl.glEnable(GL10.GL_CULL_FACE);

		// Does nothing unless a preference change or a context change has asked for a new bake.
		updateRenderBuffers();
		updateCamera();
		// Bullet advances in fixed steps of 1/120 s, with at most 6 steps per call. A 1/30 s frame
		// runs 4 steps, and any time beyond 6/120 = 0.05 s in one frame is not simulated. A zero
		// delta runs no steps.
		dynamicWorld.stepSimulation(delta, 6, 1f / 120f);

		// -------------------------------------------------------------
		// Render the visible scene
		// -------------------------------------------------------------
		rm.gl.glEnable(GL10.GL_DEPTH_TEST);
		// Depth writes have to be on for glClear to clear the depth buffer.
		rm.gl.glDepthMask(true);
		rm.gl.glDisable(GL10.GL_BLEND);
		rm.gl.glClear(GL10.GL_DEPTH_BUFFER_BIT | GL10.GL_COLOR_BUFFER_BIT);

		// The court is drawn without writing depth, so it never hides the balls drawn after it.
		// Depth writes are then switched back on for the balls.
		rm.gl.glDepthMask(false);
		drawCourt();

		// Balls are updated after the physics step, so they see this frame's simulation results.
		rm.gl.glDepthMask(true);
		_thingManager.update(delta);
		_thingManager.render(rm);
	}



	/**
	 * Draws the court mesh with the baked court framebuffer as its texture, not the raw court
	 * files. This is why updateRenderBuffers has to run earlier in the frame. The model matrix is
	 * reset so the court sits at the world origin.
	 */
	private void drawCourt()
	{
		rm.matModel.setIdentity();
		ShaderProgram prog = rm.shaderManager.getProgram("simple");
		rm.bind(prog);
		prog.setSample(rm.gl, 12, 0);
		courtFB.bindColorTexture(rm.gl);
		rm.render(rm.meshManager.getMeshByName(rm.gl, "court_mesh"));
	}



	// Physics
	// ------------------------------------------------------------------------

	private void setUpPhysicsWorld()
	{
		// Typical setup for the basic usage of a Bullet world.
		//		collision configuration contains default setup for memory, collision setup
		DefaultCollisionConfiguration collisionConfiguration = new DefaultCollisionConfiguration();

		//		use the default collision dispatcher
		CollisionDispatcher dispatcher =
				new CollisionDispatcher(collisionConfiguration);

		//		the maximum size of the collision world. Make sure objects stay within these boundaries
		//		Don't make the world AABB size too large, it will harm simulation quality and performance
		Vector3f worldAabbMin = new Vector3f(-2, -2, -2);
		// Bounds for the AxisSweep3 broadphase. They cover x and y from -2 to 2, wider than the
		// walls at ±1.1 and ±1.0, and z from -2 up to 4, half a unit above the ceiling.
		Vector3f worldAabbMax = new Vector3f(2, 2, CEILING_Z + 0.5f);

		AxisSweep3 overlappingPairCache = new AxisSweep3(worldAabbMin, worldAabbMax);

		SequentialImpulseConstraintSolver solver = new SequentialImpulseConstraintSolver();

		// The world is kept in a static field, so creating another renderer replaces it for all
		// code that reads IsolatedRenderer.dynamicWorld.
		dynamicWorld = new DiscreteDynamicsWorld(dispatcher, overlappingPairCache, solver, collisionConfiguration);

		// Gravity points along negative z, which makes +z "up" for the floor, the ceiling and the
		// balls' starting height of 2.0.
		Vector3f down = new Vector3f(0, 0, -6.75f);
		dynamicWorld.setGravity(down);
	}



	/**
	 * Builds a closed box of six static planes. Each plane's normal points into the box, and each
	 * plane is moved into place by its transform origin. Floor and ceiling share restitution 0.65,
	 * while the four walls use a softer 0.25. Friction is 1.0 on the floor and 0.5 on every other
	 * plane.
	 */
	private void setUpPhysicsBoundaries()
	{
		// The temporary vector we'll use over and over
		Vector3f fallInertia = new Vector3f(0, 0, 0);
		// In Bullet, a mass of 0 makes a body static, so these planes never move when balls hit
		// them. The same zero inertia vector is reused for all six bodies.
		float mass = 0.0f;
		RigidBody floorRigidBody;

		// Floor
		// -----------------------------------------------------------------
		CollisionShape floorShape =
				new StaticPlaneShape(new Vector3f(0.0f, 0.0f, 1.0f), 0);
		// The floor keeps an identity transform, so its plane is z = 0 with its normal facing up.
		Transform floorTransform = new Transform();
		floorTransform.setIdentity();
		DefaultMotionState floorMotionState = new DefaultMotionState(floorTransform);

		RigidBodyConstructionInfo tempInfo =
				new RigidBodyConstructionInfo(mass, floorMotionState, floorShape, fallInertia);
		// A floor restitution of 0.65 keeps part of each bounce's speed. Combined with the ball's
		// own settings in Bullet, this makes bounces die out over time.
		tempInfo.restitution = 0.65f;
		tempInfo.friction = 1.0f;
		floorRigidBody = new RigidBody(tempInfo);
		dynamicWorld.addRigidBody(floorRigidBody);

		// Ceiling
		// -----------------------------------------------------------------
		CollisionShape ceilingShape = new StaticPlaneShape(new Vector3f(0, 0, -1), 0);
		Transform ceilingTransform = new Transform();
		ceilingTransform.setIdentity();
		// The normal (0, 0, -1) faces down and the origin is at z = 3.5, so balls are held below
		// CEILING_Z.
		ceilingTransform.origin.set(new Vector3f(0, 0, CEILING_Z));
		DefaultMotionState ceilingMotionState = new DefaultMotionState(ceilingTransform);
		RigidBodyConstructionInfo tempInfo2 =
				new RigidBodyConstructionInfo(mass, ceilingMotionState, ceilingShape, fallInertia);
		tempInfo2.restitution = 0.65f;
		tempInfo2.friction = 0.5f;

		RigidBody ceilingRigidBody = new RigidBody(tempInfo2);
		dynamicWorld.addRigidBody(ceilingRigidBody);

		// Left wall
		// -----------------------------------------------------------------
		CollisionShape leftWallShape = new StaticPlaneShape(new Vector3f(1, 0, 0), 0);
		Transform leftWallTransform = new Transform();
		leftWallTransform.setIdentity();
		// The left wall sits at x = -1.1 with its normal facing +x, and the right wall mirrors it
		// at +1.1. Together they give a box 2.2 units wide.
		leftWallTransform.origin.set(new Vector3f(-WALL_X, 0, 0));
		DefaultMotionState leftWallMotionState = new DefaultMotionState(leftWallTransform);
		RigidBodyConstructionInfo tempInfo3 =
				new RigidBodyConstructionInfo(mass, leftWallMotionState, leftWallShape, fallInertia);
		tempInfo3.restitution = 0.25f;
		tempInfo3.friction = 0.5f;
		RigidBody leftWallRigidBody = new RigidBody(tempInfo3);
		dynamicWorld.addRigidBody(leftWallRigidBody);

		// Right wall
		// -----------------------------------------------------------------
		CollisionShape rightWallShape = new StaticPlaneShape(new Vector3f(-1, 0, 0), 0);
		Transform rightWallTransform = new Transform();
		rightWallTransform.setIdentity();
		// The normal (-1, 0, 0) faces back toward the center, keeping balls at x below 1.1.
		rightWallTransform.origin.set(new Vector3f(WALL_X, 0, 0));
		DefaultMotionState rightWallMotionState = new DefaultMotionState(rightWallTransform);
		RigidBodyConstructionInfo tempInfo4 =
				new RigidBodyConstructionInfo(mass, rightWallMotionState, rightWallShape, fallInertia);
		tempInfo4.restitution = 0.25f;
		tempInfo4.friction = 0.5f;
		RigidBody rightWallRigidBody = new RigidBody(tempInfo4);
		dynamicWorld.addRigidBody(rightWallRigidBody);

		// Top wall
		// -----------------------------------------------------------------
		CollisionShape topWallShape = new StaticPlaneShape(new Vector3f(0, -1, 0), 0);
		Transform topWallTransform = new Transform();
		topWallTransform.setIdentity();
		// The walls along y sit at ±1.0 with inward normals, so the box is 2.0 units deep in y and
		// 2.2 units wide in x.
		topWallTransform.origin.set(new Vector3f(0, WALL_Y, 0));
		DefaultMotionState topWallMotionState = new DefaultMotionState(topWallTransform);
		RigidBodyConstructionInfo tempInfo5 =
				new RigidBodyConstructionInfo(mass, topWallMotionState, topWallShape, fallInertia);
		tempInfo5.restitution = 0.25f;
		tempInfo5.friction = 0.5f;
		RigidBody topWallRigidBody = new RigidBody(tempInfo5);
		dynamicWorld.addRigidBody(topWallRigidBody);

		// Bottom wall
		// -----------------------------------------------------------------
		CollisionShape btmWallShape = new StaticPlaneShape(new Vector3f(0, 1, 0), 0);
		Transform btmWallTransform = new Transform();
		btmWallTransform.setIdentity();
		// The bottom wall completes the box at y = -1.0, facing +y.
		btmWallTransform.origin.set(new Vector3f(0, -WALL_Y, 0));
		DefaultMotionState btmWallMotionState = new DefaultMotionState(btmWallTransform);
		RigidBodyConstructionInfo tempInfo6 =
				new RigidBodyConstructionInfo(mass, btmWallMotionState, btmWallShape, fallInertia);
		tempInfo6.restitution = 0.25f;
		tempInfo6.friction = 0.5f;
		RigidBody btmWallRigidBody = new RigidBody(tempInfo6);
		dynamicWorld.addRigidBody(btmWallRigidBody);
	}



	// Rendering
	// ------------------------------------------------------------------------

	@Override
	public float getRenderFrequencyMax()
	{
		// Reports 30 as this renderer's maximum render frequency to the base renderer.
		return 30.0f;
	}



	/**
	 * Eases cameraOffset toward cameraOffsetDesired and aims a camera straight down the z axis at
	 * the court. The position is chosen in this order: landscape overrides portrait, and
	 * physicsCheck overrides both. The projection is set last, after the field of view has been
	 * picked.
	 */
	private void updateCamera()
	{
		float fov = 55.0f;
		// The easing fraction per frame is twice the frame time. At 1/30 s, each frame closes
		// about 6.7% of the remaining gap.
		float lerpSpeed = time.sTimeDelta * 2.0f;
		// Example: with offset 0.5 and target 1.0 at 1/30 s, the offset becomes 0.5 + 0.5 × 0.0667
		// ≈ 0.533.
		cameraOffset += (cameraOffsetDesired - cameraOffset) * lerpSpeed;

		// Move the camera according to the user's offset
		float xOffset = -CAMERA_X_RANGE + (cameraOffset * CAMERA_X_RANGE * 2.0f);
		// In portrait, xOffset = -0.5 + offset × 1.0, so offsets 0, 0.5 and 1 place the camera at
		// x = -0.5, 0 and 0.5. The camera sits at height 2 and looks at (xOffset, 0, 0), with +y
		// as up.
		rm.matCamera.setIdentity();
		rm.matCamera.lookAt(xOffset, CAMERA_Y_POS, CAMERA_Z_POS, xOffset, 0, 0, 0, 1, 0);

		// Landscape discards the portrait matrix just built. It uses a 45° field of view and a
		// wider range, -1 + offset × 2, so the same offsets give x = -1, 0 and 1.
		if( isLandscape() )
		{
			fov = 45.0f;
			rm.matCamera.setIdentity();
			xOffset = -LAND_CAMERA_X_RANGE + (cameraOffset * LAND_CAMERA_X_RANGE * 2.0f);
			rm.matCamera.lookAt(xOffset, CAMERA_Y_POS, LAND_CAMERA_Z_POS, xOffset, 0, 0, 0, 1, 0);
		}

		// If I'm checking physics on hardware, raise the camera so I can see
		// the ball bouncing around
		if( physicsCheck )
		{
			// Moves the camera to the side, at y = -3 and height 0.5, and looks at the court
			// center line, so bounces can be seen side-on. xOffset still follows the scroll
			// position.
			rm.matCamera.setIdentity();
			rm.matCamera.lookAt(xOffset, -3.0f, 0.5f, xOffset, 0, 0, 0, 1, 0);
		}

		// The near plane at 0.25 and far plane at 50 contain the camera's height of 2 above the
		// court. The aspect ratio is read fresh each frame, so surface resizes are picked up.
		rm.matProject.matrixPerspective(fov, surfaceAspectRatio(), 0.25f, 50.0f);
	}



	/**
	 * The key is ignored. Every change rereads the team, court, ball and count settings, and each
	 * helper acts only on values that actually differ.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		teamFromPrefs(sharedPreferences);
		courtFromPrefs(sharedPreferences);
		ballFromPrefs(sharedPreferences);
	}



	/**
	 * The field starts as "nobody" while the stored default is "allstar", so the first call from
	 * the constructor always takes the branch. That call fills both clubhouse colors from the
	 * maps.
	 */
	public void teamFromPrefs(SharedPreferences prefs)
	{
		final String newTeam = prefs.getString(PREF_TEAM, "allstar");
		// Both clubhouse colors are read while baking the court and ball and while picking line
		// colors, so a team change sets both the reload flag and the bake flag.
		if( !newTeam.contentEquals(prefTeam) )
		{
			prefTeam = newTeam;
			// The color is copied into the existing field vectors rather than kept by reference,
			// so later edits to these fields do not touch the entries in the shared maps.
			prefClubhousePrimaryColor.set(teamPrimaryColors.get(prefTeam));
			prefClubhousePrimaryColor.multiply(1.0f);
			prefClubhouseSecondaryColor.set(teamSecondaryColors.get(prefTeam));
			prefClubhouseSecondaryColor.multiply(1.0f);
			reloadAssets = true;
			_buffersNeedUpdate = true;
		}
	}



	/**
	 * The value "color" selects the tinted clubhouse court. The value "street" selects a grey
	 * center line and turns reflections off. Any other value keeps reflections on and uses the
	 * matching bg_ texture.
	 */
	public void courtFromPrefs(SharedPreferences prefs)
	{
		// Unlike the team field, prefCourt starts equal to the default "wood". A fresh install
		// therefore skips this branch and keeps the field defaults: reflections on and no
		// clubhouse court.
		final String newCourt = prefs.getString(PREF_COURT, "wood");
		if( !newCourt.contentEquals(prefCourt) )
		{
			prefCourt = newCourt;

			_showReflection = true;
			// Each flag is set again on every court change, so switching from "color" to another
			// court clears the clubhouse mode.
			if( newCourt.contentEquals("color") )
			{
				drawClubhouseCourt = true;
			}
			else
			{
				drawClubhouseCourt = false;
			}

			// The street court is the only case that disables reflections.
			if( newCourt.contentEquals("street") )
			{
				drawStreetCenterLine = true;
				_showReflection = false;
			}
			else
			{
				drawStreetCenterLine = false;
			}

			// The bg_ texture for the new court has to be loaded, so the reload flag is set.
			reloadAssets = true;
		}
		// Balls read _showReflection only when they are built, so the ball set is rebuilt on every
		// call. This lets a court change reach the balls, and the court is always baked again.
		loadNumBallsFromPrefs();
		_buffersNeedUpdate = true;
	}



	/**
	 * Unlike the branch above, the three style flags are recomputed on every call. At most one of
	 * them is true, because each tests a different exact value.
	 */
	public void ballFromPrefs(SharedPreferences prefs)
	{
		final String newBall = prefs.getString(PREF_BALL, "allstar");
		if( !newBall.contentEquals(prefBall) )
		{
			prefBall = newBall;
			reloadAssets = true;
			_buffersNeedUpdate = true;
		}

		// "default" does not pick a different base texture. It swaps the overlay drawn on top to
		// ball_official instead of the team overlay.
		if( newBall.contentEquals("default") )
		{
			useOfficialBall = true;
		}
		else
		{
			useOfficialBall = false;
		}

		if( newBall.contentEquals("twotone") )
		{
			useTwoToneBall = true;
		}
		else
		{
			useTwoToneBall = false;
		}

		if( newBall.contentEquals("black") )
		{
			useBlackBall = true;
		}
		else
		{
			useBlackBall = false;
		}

		// The ball count is stored in this method, and the ball set is rebuilt only when the count
		// text changes.
		final String numBalls = prefs.getString(PREF_NUMBALLS, "1");
		// prefNumBalls starts as "1", matching the default, so when nothing is stored the startup
		// balls come only from the rebuild in courtFromPrefs.
		if( !numBalls.contentEquals(prefNumBalls) )
		{
			prefNumBalls = numBalls;
			loadNumBallsFromPrefs();
		}
	}



	/**
	 * Bakes the court image into courtFB and the ball image into ballFB. Both bakes run only when
	 * flagged, then the default framebuffer is bound again.
	 */
	private void updateRenderBuffers()
	{
		// Baking is skipped on most frames. Only a context change, a team or ball change, or any
		// court preference callback sets the flag.
		if( !_buffersNeedUpdate ) return;

		// With all three matrices at identity, the plane mesh's coordinates are used unchanged
		// when drawing into each target. This is why updateCamera must run after this method.
		rm.matCamera.setIdentity();
		rm.matProject.setIdentity();
		rm.matModel.setIdentity();

		// Draw the court
		courtFB.setColorTextureParams(rm.gl, GL10.GL_LINEAR, GL10.GL_REPEAT);
		// Linear filtering and repeat wrapping are set on the texture just before each bake.
		rm.bindFrameBuffer(courtFB);
		renderCourtRTT();

		// Ball
		ballFB.setColorTextureParams(rm.gl, GL10.GL_LINEAR, GL10.GL_REPEAT);
		rm.bindFrameBuffer(ballFB);
		renderBallRTT();

		// Back to the default framebuffer
		rm.bindFrameBuffer(null);

		// The flag is cleared only after both bakes, so a later frame never sees one image updated
		// and the other stale.
		_buffersNeedUpdate = false;
	}



	/**
	 * Bakes the ball texture in two passes. First a base pass overwrites the target, then a team
	 * or official overlay is composited on top. The red clear color stays only where the mesh does
	 * not cover the target.
	 */
	private void renderBallRTT()
	{
		rm.gl.glClearColor(1.0f, 0.0f, 0.0f, 1.0f);
		rm.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		// With the blend function (ONE, ZERO), the base pass overwrites the target even when
		// blending stays enabled. This covers the black-ball branch, which does not disable
		// blending.
		rm.gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);
		Mesh m = rm.meshManager.getMeshByName(rm.gl, "plane_rendertarget");

		// The two-tone ball starts from the white base texture, then binds basketball_twotone_a
		// after the second setSample. It is tinted with two team colors set by
		// checkTwoToneBallColor.
		if( useTwoToneBall )
		{
			rm.gl.glDisable(GL10.GL_BLEND);
			ShaderProgram sp_twotone = rm.shaderManager.getProgram("two_tone_ball");
			rm.bind(sp_twotone);
			sp_twotone.setSample(rm.gl, 12, 0);
			rm.texManager.bindTextureID(rm.gl, "basketball_white");
			sp_twotone.setSample(rm.gl, 18, 1);
			rm.texManager.bindTextureID(rm.gl, "basketball_twotone_a");
			checkTwoToneBallColor(sp_twotone);
			rm.render(m);
		}
		else if( useBlackBall )
		{
			ShaderProgram sp_current = rm.shaderManager.getProgram("tint");
			rm.bind(sp_current);
			sp_current.setSample(rm.gl, 12, 0);
			rm.texManager.bindTextureID(rm.gl, "basketball_black");

			// Tint the ball's lines with a team color
			checkBlackBallLineColor(sp_current);
			rm.render(m);
		}
		else
		{
			rm.gl.glDisable(GL10.GL_BLEND);
			// Draw the basketball image
			ShaderProgram sp_current = rm.shaderManager.getProgram("simple");
			rm.bind(sp_current);
			sp_current.setSample(rm.gl, 12, 0);
			rm.texManager.bindTextureID(rm.gl, "basketball_" + prefBall);
			rm.render(m);
		}

		// Blend the overlay texture onto the ball
		rm.gl.glEnable(GL10.GL_BLEND);
		// The overlay pass uses the blend (ONE, ONE_MINUS_SRC_ALPHA), which assumes overlay colors
		// are already multiplied by their alpha. Transparent texels leave the base ball showing
		// through.
		rm.gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		ShaderProgram sp_overlay = rm.shaderManager.getProgram("blend");
		rm.bind(sp_overlay);
		sp_overlay.setSample(rm.gl, 12, 0);
		// ball_official is used only for the "default" ball style. Every other style uses the
		// ball_ overlay of the current team.
		if( useOfficialBall )
		{
			rm.texManager.bindTextureID(rm.gl, "ball_official");
		}
		else
		{
			rm.texManager.bindTextureID(rm.gl, "ball_" + prefTeam);
		}
		rm.render(m);
	}



	/**
	 * Sets the two colors used by the two-tone shader. One listed team gets a fixed RGB second
	 * color instead of its secondary color, and every other team uses its primary and secondary
	 * colors.
	 */
	private void checkTwoToneBallColor(ShaderProgram sp_current)
	{
		if( prefTeam.contentEquals("hornets") )
		{
			sp_current.setUniform(rm.gl, 37, prefClubhousePrimaryColor);
			sp_current.setUniform(rm.gl, 38, Vector4.fromRGB255(253, 185, 39, 255));
		}
		else
		{
			sp_current.setUniform(rm.gl, 37, prefClubhousePrimaryColor);
			sp_current.setUniform(rm.gl, 38, prefClubhouseSecondaryColor);
		}
	}



	/**
	 * Picks the line tint for the black ball. The listed teams use their primary color, one team
	 * gets a fixed RGB grey, and any unlisted team falls back to its secondary color.
	 */
	private void checkBlackBallLineColor(ShaderProgram sp_current)
	{
		if( prefTeam.contentEquals("bulls") )
		{
			sp_current.setUniform(rm.gl, 37, prefClubhousePrimaryColor);
		}
		else if( prefTeam.contentEquals("rockets") )
		{
			sp_current.setUniform(rm.gl, 37, prefClubhousePrimaryColor);
		}
		else if( prefTeam.contentEquals("pacers") )
		{
			sp_current.setUniform(rm.gl, 37, prefClubhousePrimaryColor);
		}
		else if( prefTeam.contentEquals("heat") )
		{
			sp_current.setUniform(rm.gl, 37, prefClubhousePrimaryColor);
		}
		else if( prefTeam.contentEquals("nets") )
		{
			sp_current.setUniform(rm.gl, 37, prefClubhousePrimaryColor);
		}
		else if( prefTeam.contentEquals("hornets") )
		{
			sp_current.setUniform(rm.gl, 37, prefClubhousePrimaryColor);
		}
		else if( prefTeam.contentEquals("76ers") )
		{
			sp_current.setUniform(rm.gl, 37, prefClubhousePrimaryColor);
		}
		else if( prefTeam.contentEquals("spurs") )
		{
			sp_current.setUniform(rm.gl, 37, prefClubhousePrimaryColor);
		}
		else if( prefTeam.contentEquals("raptors") )
		{
			sp_current.setUniform(rm.gl, 37, prefClubhousePrimaryColor);
		}
		else if( prefTeam.contentEquals("wizards") )
		{
			sp_current.setUniform(rm.gl, 37, prefClubhousePrimaryColor);
		}
		else if( prefTeam.contentEquals("kings") )
		{
			// c4ced3
			sp_current.setUniform(rm.gl, 37, Vector4.fromRGB255(196, 206, 211, 255));
		}
		else
		{
			// Everybody else default to using the secondary color
			sp_current.setUniform(rm.gl, 37, prefClubhouseSecondaryColor);
		}
	}



	/**
	 * Bakes the court texture in layers. The floor is drawn first, overwriting the target, then
	 * the center line is drawn without blending. The team logo is blended on top, and clubhouse
	 * courts get a shadow overlay last.
	 */
	private void renderCourtRTT()
	{
		// Red marks any part of the target that the floor plane does not cover.
		rm.gl.glClearColor(1.0f, 0.0f, 0.0f, 1.0f);
		rm.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		// Turn off blending when baking the court background to an FBO.
		rm.gl.glDisable(GL10.GL_BLEND);

		// The (ONE, ZERO) blend function is set as well as disabling blending, so the floor pass
		// overwrites the target whatever state an earlier draw left.
		rm.gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);
		ShaderProgram sp_current = rm.shaderManager.getProgram("tint");
		rm.bind(sp_current);
		Mesh m = rm.meshManager.getMeshByName(rm.gl, "plane_rendertarget");
		sp_current.setSample(rm.gl, 12, 0);
		// The clubhouse court tints the black-and-white wood texture with the team's primary
		// color. Other courts use their own texture with a white tint.
		if( drawClubhouseCourt )
		{
			rm.texManager.bindTextureID(rm.gl, "bg_wood_bw");
			sp_current.setUniform(rm.gl, 37, prefClubhousePrimaryColor);
		}
		else
		{
			rm.texManager.bindTextureID(rm.gl, "bg_" + prefCourt);
			sp_current.setUniform(rm.gl, 37, 1.0f, 1.0f, 1.0f, 1.0f);
		}
		rm.render(m);

		sp_current = rm.shaderManager.getProgram("tint");
		rm.bind(sp_current);
		// Each team key picks one of four center-line meshes, and any team not listed here uses
		// center_line_mesh.
		if( prefTeam.contentEquals("warriors") )
		{
			m = rm.meshManager.getMeshByName(rm.gl, "center_line_mesh_2");
		}
		else if( prefTeam.contentEquals("trailblazers") ||
				prefTeam.contentEquals("raptors") ||
				prefTeam.contentEquals("rockets") ||
				prefTeam.contentEquals("allstar") )
		{
			m = rm.meshManager.getMeshByName(rm.gl, "center_line_mesh_3");
		}
		else if( prefTeam.contentEquals("thunder") ||
				prefTeam.contentEquals("jazz") ||
				prefTeam.contentEquals("heat") ||
				prefTeam.contentEquals("magic") ||
				prefTeam.contentEquals("clippers") ||
				prefTeam.contentEquals("wizards") )
		{
			m = rm.meshManager.getMeshByName(rm.gl, "center_line_mesh_4");
		}
		else
		{
			m = rm.meshManager.getMeshByName(rm.gl, "center_line_mesh");
		}
		sp_current.setSample(rm.gl, 12, 0);
		rm.texManager.bindTextureID(rm.gl, "center_line");

		// Color priority for the center line: the street court always gets a fixed grey, the
		// clubhouse court uses its own team table, and every other court uses
		// checkCenterLineColor.
		if( drawStreetCenterLine )
		{
			// b4b4b4
			sp_current.setUniform(rm.gl, 37, Vector4.fromRGB255(180, 180, 180, 255));
		}
		else if( drawClubhouseCourt )
		{
			checkCHCenterLineColor(sp_current);
		}
		else
		{
			checkCenterLineColor(sp_current);
		}
		rm.render(m);

		// The logo uses the same alpha blend as the ball overlay, so only its opaque texels cover
		// the baked floor and line.
		rm.gl.glEnable(GL10.GL_BLEND);
		rm.gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		sp_current = rm.shaderManager.getProgram("simple");
		rm.bind(sp_current);
		m = rm.meshManager.getMeshByName(rm.gl, "logo_mesh");
		sp_current.setSample(rm.gl, 12, 0);
		rm.texManager.bindTextureID(rm.gl, "logo_" + prefTeam);
		rm.render(m);

		// The shadow pass comes last, after the logo, so it shades everything baked before it, and
		// it runs only for the clubhouse court.
		if( drawClubhouseCourt )
		{
			sp_current = rm.shaderManager.getProgram("simple");
			rm.bind(sp_current);
			m = rm.meshManager.getMeshByName(rm.gl, "plane_rendertarget");
			sp_current.setSample(rm.gl, 12, 0);
			rm.texManager.bindTextureID(rm.gl, "court_shadow");
			rm.render(m);
		}
	}



	/**
	 * Center-line color for the clubhouse court, whose floor is already tinted with the primary
	 * color. The listed teams use their secondary color, one team gets a fixed RGB grey, and every
	 * other team uses its primary color.
	 */
	private void checkCHCenterLineColor(ShaderProgram sp_current)
	{
		if( prefTeam.contentEquals("lakers") )
		{
			sp_current.setUniform(rm.gl, 37, prefClubhouseSecondaryColor);
		}
		else if( prefTeam.contentEquals("thunder") )
		{
			sp_current.setUniform(rm.gl, 37, prefClubhouseSecondaryColor);
		}
		else if( prefTeam.contentEquals("rockets") )
		{
			sp_current.setUniform(rm.gl, 37, prefClubhouseSecondaryColor);
		}
		else if( prefTeam.contentEquals("magic") )
		{
			sp_current.setUniform(rm.gl, 37, prefClubhouseSecondaryColor);
		}
		else if( prefTeam.contentEquals("suns") )
		{
			sp_current.setUniform(rm.gl, 37, prefClubhouseSecondaryColor);
		}
		else if( prefTeam.contentEquals("trailblazers") )
		{
			sp_current.setUniform(rm.gl, 37, prefClubhouseSecondaryColor);
		}
		else if( prefTeam.contentEquals("jazz") )
		{
			sp_current.setUniform(rm.gl, 37, prefClubhouseSecondaryColor);
		}
		else if( prefTeam.contentEquals("kings") )
		{
			// c4ced3
			sp_current.setUniform(rm.gl, 37, Vector4.fromRGB255(196, 206, 211, 255));
		}
		else
		{
			sp_current.setUniform(rm.gl, 37, prefClubhousePrimaryColor);
		}
	}



	/**
	 * Center-line color for standard courts. Teams match in listed order: one group uses its
	 * secondary color, another group gets white, four teams get fixed RGB values, and any unlisted
	 * team uses its primary color.
	 */
	private void checkCenterLineColor(ShaderProgram sp_current)
	{
		if( prefTeam.contentEquals("celtics") )
		{
			sp_current.setUniform(rm.gl, 37, prefClubhouseSecondaryColor);
		}
		else if( prefTeam.contentEquals("hawks") )
		{
			sp_current.setUniform(rm.gl, 37, prefClubhouseSecondaryColor);
		}
		else if( prefTeam.contentEquals("bobcats") )
		{
			sp_current.setUniform(rm.gl, 37, prefClubhouseSecondaryColor);
		}
		else if( prefTeam.contentEquals("timberwolves") )
		{
			sp_current.setUniform(rm.gl, 37, prefClubhouseSecondaryColor);
		}
		else if( prefTeam.contentEquals("nets") )
		{
			sp_current.setUniform(rm.gl, 37, prefClubhouseSecondaryColor);
		}
		else if( prefTeam.contentEquals("hornets") )
		{
			sp_current.setUniform(rm.gl, 37, prefClubhouseSecondaryColor);
		}
		else if( prefTeam.contentEquals("spurs") )
		{
			sp_current.setUniform(rm.gl, 37, prefClubhouseSecondaryColor);
		}
		else if( prefTeam.contentEquals("raptors") )
		{
			sp_current.setUniform(rm.gl, 37, prefClubhouseSecondaryColor);
		}
		else if( prefTeam.contentEquals("grizzlies") )
		{
			sp_current.setUniform(rm.gl, 37, prefClubhouseSecondaryColor);
		}
		else if( prefTeam.contentEquals("clippers") )
		{
			sp_current.setUniform(rm.gl, 37, prefClubhouseSecondaryColor);
		}
		else if( prefTeam.contentEquals("nuggets") )
		{
			sp_current.setUniform(rm.gl, 37, Vector4.fromRGB255(255, 255, 255, 255));
		}
		else if( prefTeam.contentEquals("pistons") )
		{
			sp_current.setUniform(rm.gl, 37, Vector4.fromRGB255(255, 255, 255, 255));
		}
		else if( prefTeam.contentEquals("pacers") )
		{
			sp_current.setUniform(rm.gl, 37, Vector4.fromRGB255(255, 255, 255, 255));
		}
		else if( prefTeam.contentEquals("bucks") )
		{
			sp_current.setUniform(rm.gl, 37, Vector4.fromRGB255(255, 255, 255, 255));
		}
		else if( prefTeam.contentEquals("knicks") )
		{
			sp_current.setUniform(rm.gl, 37, Vector4.fromRGB255(255, 255, 255, 255));
		}
		else if( prefTeam.contentEquals("76ers") )
		{
			sp_current.setUniform(rm.gl, 37, Vector4.fromRGB255(255, 255, 255, 255));
		}
		else if( prefTeam.contentEquals("mavericks") )
		{
			// 20385b
			sp_current.setUniform(rm.gl, 37, Vector4.fromRGB255(32, 56, 91, 255));
		}
		else if( prefTeam.contentEquals("thunder") )
		{
			// 002d62
			sp_current.setUniform(rm.gl, 37, Vector4.fromRGB255(0, 45, 98, 255));
		}
		else if( prefTeam.contentEquals("wizards") )
		{
			// 000000
			sp_current.setUniform(rm.gl, 37, Vector4.fromRGB255(0, 0, 0, 255));
		}
		else if( prefTeam.contentEquals("heat") )
		{
			// 000000
			sp_current.setUniform(rm.gl, 37, Vector4.fromRGB255(0, 0, 0, 255));
		}
		else
		{
			sp_current.setUniform(rm.gl, 37, prefClubhousePrimaryColor);
		}
	}



	/**
	 * Fills the primary and secondary maps with colors given as 0–255 RGBA components through
	 * fromRGB255. Both maps hold the same 32 keys, so a key found in one is also found in the
	 * other. The maps must be filled before the constructor applies preferences, because
	 * teamFromPrefs reads them.
	 */
	private void buildTeamColorList()
	{
		// The keys must match the stored team preference values exactly, because teamFromPrefs
		// looks them up with the raw preference string.
		teamPrimaryColors.put("76ers", Vector4.fromRGB255(237, 23, 76, 255));
		teamPrimaryColors.put("allstar", Vector4.fromRGB255(32, 32, 32, 255));
		teamPrimaryColors.put("bobcats", Vector4.fromRGB255(242, 102, 49, 255));
		teamPrimaryColors.put("bucks", Vector4.fromRGB255(0, 71, 27, 255));
		teamPrimaryColors.put("bulls", Vector4.fromRGB255(206, 17, 65, 255));
		teamPrimaryColors.put("cavaliers", Vector4.fromRGB255(134, 0, 56, 255));
		teamPrimaryColors.put("celtics", Vector4.fromRGB255(0, 131, 72, 255));
		teamPrimaryColors.put("clippers", Vector4.fromRGB255(237, 23, 76, 255));
		teamPrimaryColors.put("grizzlies", Vector4.fromRGB255(0, 43, 92, 255));
		teamPrimaryColors.put("hawks", Vector4.fromRGB255(225, 58, 62, 255));
		teamPrimaryColors.put("heat", Vector4.fromRGB255(152, 0, 46, 255));
		teamPrimaryColors.put("hornets", Vector4.fromRGB255(0, 143, 197, 255));
		teamPrimaryColors.put("jazz", Vector4.fromRGB255(0, 39, 93, 255));
		teamPrimaryColors.put("kings", Vector4.fromRGB255(57, 57, 150, 255));
		teamPrimaryColors.put("knicks", Vector4.fromRGB255(0, 107, 182, 255));
		teamPrimaryColors.put("lakers", Vector4.fromRGB255(85, 37, 130, 255));
		teamPrimaryColors.put("magic", Vector4.fromRGB255(0, 125, 197, 255));
		teamPrimaryColors.put("mavericks", Vector4.fromRGB255(0, 125, 197, 255));
		teamPrimaryColors.put("nba", Vector4.fromRGB255(237, 23, 76, 255));
		teamPrimaryColors.put("nets", Vector4.fromRGB255(205, 16, 65, 255));
		teamPrimaryColors.put("nuggets", Vector4.fromRGB255(77, 144, 205, 255));
		teamPrimaryColors.put("pacers", Vector4.fromRGB255(255, 198, 51, 255));
		teamPrimaryColors.put("pistons", Vector4.fromRGB255(237, 23, 76, 255));
		teamPrimaryColors.put("raptors", Vector4.fromRGB255(206, 17, 65, 255));
		teamPrimaryColors.put("rockets", Vector4.fromRGB255(206, 17, 56, 255));
		teamPrimaryColors.put("spurs", Vector4.fromRGB255(186, 195, 201, 255));
		teamPrimaryColors.put("suns", Vector4.fromRGB255(62, 38, 128, 255));
		teamPrimaryColors.put("thunder", Vector4.fromRGB255(0, 125, 195, 255));
		teamPrimaryColors.put("timberwolves", Vector4.fromRGB255(6, 25, 34, 255));
		teamPrimaryColors.put("trailblazers", Vector4.fromRGB255(6, 25, 34, 255));
		teamPrimaryColors.put("warriors", Vector4.fromRGB255(0, 104, 179, 255));
		teamPrimaryColors.put("wizards", Vector4.fromRGB255(7, 89, 136, 255));

		// Secondary colors are used for center lines, ball line tints and the second two-tone
		// color, depending on the team and court style.
		teamSecondaryColors.put("76ers", Vector4.fromRGB255(0, 107, 182, 255));
		teamSecondaryColors.put("allstar", Vector4.fromRGB255(160, 160, 160, 255));
		teamSecondaryColors.put("bobcats", Vector4.fromRGB255(61, 96, 133, 255));
		teamSecondaryColors.put("bucks", Vector4.fromRGB255(191, 44, 55, 255));
		teamSecondaryColors.put("bulls", Vector4.fromRGB255(6, 25, 34, 255));
		teamSecondaryColors.put("cavaliers", Vector4.fromRGB255(253, 187, 48, 255));
		teamSecondaryColors.put("celtics", Vector4.fromRGB255(255, 255, 255, 255));
		teamSecondaryColors.put("clippers", Vector4.fromRGB255(0, 107, 182, 255));
		teamSecondaryColors.put("grizzlies", Vector4.fromRGB255(115, 153, 198, 255));
		teamSecondaryColors.put("hawks", Vector4.fromRGB255(0, 43, 92, 255));
		teamSecondaryColors.put("heat", Vector4.fromRGB255(6, 25, 34, 255));
		teamSecondaryColors.put("hornets", Vector4.fromRGB255(29, 17, 96, 255));
		teamSecondaryColors.put("jazz", Vector4.fromRGB255(249, 160, 27, 255));
		teamSecondaryColors.put("kings", Vector4.fromRGB255(6, 25, 34, 255));
		teamSecondaryColors.put("knicks", Vector4.fromRGB255(245, 132, 38, 255));
		teamSecondaryColors.put("lakers", Vector4.fromRGB255(253, 185, 39, 255));
		teamSecondaryColors.put("magic", Vector4.fromRGB255(6, 25, 34, 255));
		teamSecondaryColors.put("mavericks", Vector4.fromRGB255(196, 206, 211, 255));
		teamSecondaryColors.put("nba", Vector4.fromRGB255(0, 107, 182, 255));
		teamSecondaryColors.put("nets", Vector4.fromRGB255(0, 39, 93, 255));
		teamSecondaryColors.put("nuggets", Vector4.fromRGB255(253, 185, 39, 255));
		teamSecondaryColors.put("pacers", Vector4.fromRGB255(0, 39, 93, 255));
		teamSecondaryColors.put("pistons", Vector4.fromRGB255(0, 107, 182, 255));
		teamSecondaryColors.put("raptors", Vector4.fromRGB255(6, 25, 34, 255));
		teamSecondaryColors.put("rockets", Vector4.fromRGB255(196, 206, 211, 255));
		teamSecondaryColors.put("spurs", Vector4.fromRGB255(6, 25, 34, 255));
		teamSecondaryColors.put("suns", Vector4.fromRGB255(249, 160, 27, 255));
		teamSecondaryColors.put("thunder", Vector4.fromRGB255(240, 81, 51, 255));
		teamSecondaryColors.put("timberwolves", Vector4.fromRGB255(0, 80, 131, 255));
		teamSecondaryColors.put("trailblazers", Vector4.fromRGB255(224, 58, 62, 255));
		teamSecondaryColors.put("warriors", Vector4.fromRGB255(255, 196, 37, 255));
		teamSecondaryColors.put("wizards", Vector4.fromRGB255(189, 154, 92, 255));
	}

}
