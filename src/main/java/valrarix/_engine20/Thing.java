package valrarix._engine20;

/**
 * Something in the scene: a mesh drawn with a shader at origin, turned by angles and sized by scale.
 * ThingManager updates, draws and touches it.
 */
public class Thing
{
	public final Vector3 origin = new Vector3();
	public final Vector3 scale = new Vector3();
	public final Vector4 angles = new Vector4();
	public String shaderName;
	public String targetName;
	public String meshName;
	public String texName;
	public boolean touch_isTouchable = false;

	// Where origin was last drawn, in normalized device coordinates (-1 to 1, y up).
	final Vector3 screenPos = new Vector3();
	boolean isOnScreen = false;

	public Thing()
	{
		scale.set(1);
		angles.z = 1;
	}

	public void update(final float timeDelta)
	{
	}

	public void render(final RenderManager rm)
	{
		final ShaderProgram sp = rm.shaderManager.getProgram(shaderName);
		rm.bind(sp);
		rm.matModel.createRotation(angles.a, angles.x, angles.y, angles.z);
		rm.matModel.translate(origin.x, origin.y, origin.z);
		rm.matModel.scale(scale.x, scale.y, scale.z);
		if( texName != null )
		{
			sp.setSample(rm.gl, 12, 0);
			rm.texManager.bindTextureID(rm.gl, texName);
		}
		renderAdditions(rm, sp);
		rm.render(rm.meshManager.getMeshByName(rm.gl, meshName));
		isOnScreen = rm.project(origin, screenPos);
	}

	// Sets what this thing's shader needs beyond the texture, just before the mesh is drawn.
	protected void renderAdditions(final RenderManager rm, final ShaderProgram sp)
	{
	}

	// Called once the manager has dropped this thing.
	public void onDelete()
	{
	}

	// The offsets are from where this thing was drawn to the touch; touchAmount is 1 at its centre.
	protected void onTouch(final float screenOffsetX, final float screenOffsetY, final float touchAmount)
	{
	}
}
