/*
 * Represents a basketball in the scene whose motion comes from a JBullet rigid body. The
 * constructor adds a sphere body to IsolatedRenderer.dynamicWorld, and onDelete removes it. Each
 * update copies the body's position and rotation into the Thing's origin and angles, then nudges
 * the ball toward the z axis. Rendering draws the opaque ball, then an optional mirrored
 * reflection and a darkening drop shadow with depth writes off. A touch gives an upward kick at
 * most once per cooldown.
 */
package airborne.nbawp;

import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.collision.shapes.SphereShape;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.dynamics.RigidBodyConstructionInfo;
import com.bulletphysics.linearmath.DefaultMotionState;
import com.bulletphysics.linearmath.Transform;

import valrarix._engine20.FrameBuffer;
import valrarix._engine20.Matrix4;
import valrarix._engine20.RenderManager;
import valrarix._engine20.ShaderProgram;
import valrarix._engine20.Thing;
import valrarix._engine20.Vector3;

import javax.microedition.khronos.opengles.GL10;
import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

public class ThingBasketball extends Thing {
    private RigidBody _physicsBody = null;

    /**
     * Touch cooldown that counts down by timeDelta. A kick is allowed once it reaches zero or
     * below.
     */
    private float _nextTouchTime = 0;

    /**
     * Static, so every ball uses the buffer passed to the most recently built instance.
     */
    private static FrameBuffer _buffer;
    private boolean _showReflection = true;

    private Vector3 scratchLight = new Vector3();

    public ThingBasketball(float aX, float aY, float aZ, FrameBuffer buffer, boolean showReflection) {
        shaderName = "ball";
        targetName = "basketball";
        meshName = "basketball";
        touch_isTouchable = true;
        texName = null;

        _buffer = buffer;
        _showReflection = showReflection;

        origin.set(aX, aY, aZ);
        scale.set(1f);

        // Bullet Physics calls
        float mass = 0.55f;
        // Inertia is derived from the 0.55 mass and the 0.12 sphere radius.
        Vector3f localInertia = new Vector3f(0, 0, 0);
        CollisionShape ballShape = new SphereShape(0.12f);
        ballShape.calculateLocalInertia(mass, localInertia);


        Transform startTransform = new Transform();
        startTransform.setIdentity();
        startTransform.origin.set(new Vector3f(origin.x, origin.y, origin.z));

        DefaultMotionState myMotionState = new DefaultMotionState(startTransform);

        RigidBodyConstructionInfo rbInfo = new RigidBodyConstructionInfo(mass, myMotionState, ballShape, localInertia);
        // Restitution near 1 lets bounces keep most of their energy.
        rbInfo.restitution = 0.96f;
        rbInfo.friction = 0.5f;
        _physicsBody = new RigidBody(rbInfo);

        _physicsBody.setDamping(0.1f, 0.1f);  // linear drag (translation), angular drag (rotation)

        IsolatedRenderer.dynamicWorld.addRigidBody(_physicsBody);
        _physicsBody.setActivationState(CollisionObject.DISABLE_DEACTIVATION);  // Prevents object from going "to sleep".
    }

    @Override
    public void onDelete() {
        IsolatedRenderer.dynamicWorld.removeRigidBody(_physicsBody);
        super.onDelete();
    }

    /**
     * Scratch objects are reused every frame so update and rendering allocate nothing.
     */
    Vector3 towardsOrigin = new Vector3();
    Vector3 scratchImpulse = new Vector3();
    Vector3f scratchVec3f = new Vector3f();
    Quat4f scratchQuat = new Quat4f();
    Transform scratchTransform = new Transform();
    Vector3f zeroVec3f = new Vector3f(0, 0, 0);
    @Override
    public void update(float timeDelta) {
        _nextTouchTime -= timeDelta;
        _physicsBody.getMotionState().getWorldTransform(scratchTransform);
        Vector3f physicsOrigin = scratchTransform.origin;
        origin.set(physicsOrigin.x, physicsOrigin.y, physicsOrigin.z);
        // Points from the ball to the z axis in the xy plane. It is normalized only when longer
        // than 1, so the pull grows with distance up to radius 1. For example, origin (3,4) gives
        // (-0.6,-0.8,0), while (0.5,0) stays (-0.5,0,0).
        towardsOrigin.set(-origin.x, -origin.y, 0);
        if(towardsOrigin.magnitude() > 1) {
            towardsOrigin.normalize();
        }
        scratchTransform.getRotation(scratchQuat);
        angles.setFromQuaternion(scratchQuat.w, scratchQuat.x, scratchQuat.y, scratchQuat.z);

        // Apply a tiny impulse to prevent the balls from forming clusters.
        // Impulse is a function of the ball's distance to the center.
        Vector3.mix(scratchImpulse, IsolatedRenderer.impulseDelta, towardsOrigin, IsolatedRenderer.centerDriftMultiplier);
        // Scales the sideways push to 0.025 and the vertical one to 0.1. A negative z is then
        // clipped so this impulse never pushes the ball down.
        scratchImpulse.multiply(0.025f, 0.025f, 0.1f);
        if(scratchImpulse.z < 0) {
            scratchImpulse.z = 0;
        }
        scratchVec3f.set(scratchImpulse.x, scratchImpulse.y, scratchImpulse.z);
        // Applied at the body's centre (zero offset), so it adds no spin.
        _physicsBody.applyImpulse(scratchVec3f, zeroVec3f);

        super.update(timeDelta);
    }
    
    @Override
    protected void renderAdditions(RenderManager rm, ShaderProgram sp) {
        sp.setSample(rm.gl, 12, 0);
        _buffer.bindColorTexture(rm.gl);

        rm.gl.glEnable(GL10.GL_BLEND);
        rm.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // Each light direction is a world point minus the ball origin, turned into model space by
        // the inverse model matrix and normalized before upload.
        Matrix4 mat = rm.getModelInverse(true);
        
        scratchLight.set(-5, -5, 10);
        scratchLight.subtract(origin);
        mat.vectorMultiply(scratchLight, scratchLight);
        scratchLight.normalize();
        sp.setUniform(rm.gl, 42, scratchLight);
        
        scratchLight.set(-2.5f, -2.5f, 10);
        scratchLight.subtract(origin);
        mat.vectorMultiply(scratchLight, scratchLight);
        scratchLight.normalize();
        sp.setUniform(rm.gl, 27, scratchLight);
    }


    @Override
    public void render(RenderManager rm) {
        // The opaque ball writes depth first. Depth writes are then turned off so the blended
        // reflection and shadow do not hide anything drawn later.
        rm.gl.glDepthMask(true);
        rm.gl.glDisable(GL10.GL_BLEND);
        super.render(rm);  // renders the (non-transparent) ball

        rm.gl.glDepthMask(false);
        rm.gl.glEnable(GL10.GL_BLEND);

        if(_showReflection) {
            rm.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);  // Set for normal "Alpha" blending
            renderReflection(rm);  // renders the ball reflection
        }

        // With this blend the result is dest times (1 - src color), so bright shadow texels darken
        // what lies beneath.
        rm.gl.glBlendFunc(GL10.GL_ZERO, GL10.GL_ONE_MINUS_SRC_COLOR); // Set for "color multiply" blending
        renderDropShadow(rm, 0.25f, 0.25f);
    }


    private void renderDropShadow(RenderManager rm, float xOffset, float yOffset) {
        ShaderProgram sp = rm.shaderManager.getProgram("tint");
        rm.bind(sp);

        // The shadow shifts and grows with height. At z = 2 it moves 0.5 on x and y and is scaled
        // by 3. The tint c is 0.5 at z = 1.75.
        float zOffset = origin.z;  // adjust X & Y offsets to be correct for our z height

        rm.matModel.setIdentity();
        rm.matModel.translate(origin.x + xOffset * zOffset, origin.y + yOffset * zOffset, 0);
        rm.matModel.scale(1 + zOffset);
        rm.texManager.bindTextureID(rm.gl, "dropshadow");

        float c = (3.5f - zOffset) / 3.5f;  // 0.0 at height 3.5, 1.0 at height 0
        sp.setUniform(rm.gl, 37, c, c, c, 1.0f);

        rm.render(rm.meshManager.getMeshByName(rm.gl, "dropshadow"));
    }


    private void renderReflection(RenderManager rm) {
        ShaderProgram sp = rm.shaderManager.getProgram("tint");
        rm.bind(sp);

        // The z translation and z scale are negated to mirror the ball below z = 0, and it is
        // drawn with alpha 0.15.
        rm.matModel.createRotation(angles.a, angles.x, angles.y, angles.z);
        rm.matModel.translate(origin.x, origin.y, -origin.z);
        rm.matModel.scale(scale.x, scale.y, -scale.z);

        sp.setUniform(rm.gl, 37, 1.0f, 1.0f, 1.0f, 0.15f);

        sp.setSample(rm.gl, 12, 0);
        _buffer.bindColorTexture(rm.gl);
        rm.render(rm.meshManager.getMeshByName(rm.gl, meshName));
    }


    /**
     * Loads the meshes and the texture that render looks up by name.
     */
    public static void precache(RenderManager rm) {
        rm.meshManager.createMeshFromFile(rm.gl, "dropshadow");
        rm.meshManager.createMeshFromFile(rm.gl, "basketball");
        rm.texManager.loadTextureFromPath(rm.gl, "dropshadow");
    }


    @Override
    protected void onTouch(float screenOffsetX, float screenOffsetY, float touchAmount) {
        super.onTouch(screenOffsetX, screenOffsetY, touchAmount);
        // Resets the cooldown to 0.2 and gives an upward impulse of 1.5 at the centre.
        if(_nextTouchTime <= 0) {
            _nextTouchTime = 0.2f;
            scratchVec3f.set(0, 0, 1.5f);
            _physicsBody.applyImpulse(scratchVec3f, zeroVec3f);
        }
    }

}
