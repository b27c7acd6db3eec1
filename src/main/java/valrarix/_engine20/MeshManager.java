package valrarix._engine20;

import android.content.Context;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * Meshes by name, read from res/raw. They live in client memory, so a new GL context keeps them.
 */
public class MeshManager
{
	private final Context context;
	private final HashMap<String, Mesh> meshes = new HashMap<String, Mesh>();

	MeshManager(final Context context)
	{
		this.context = context;
	}

	// null (logged) when res/raw has no such mesh.
	public Mesh createMeshFromFile(final GL10 gl, final String name)
	{
		Mesh mesh = meshes.get(name);
		if( mesh == null )
		{
			final String text = Utility.readRawText(context, name);
			if( text == null ) return null;
			mesh = new Mesh(text);
			meshes.put(name, mesh);
		}
		return mesh;
	}

	public Mesh getMeshByName(final GL10 gl, final String name)
	{
		return createMeshFromFile(gl, name);
	}
}
