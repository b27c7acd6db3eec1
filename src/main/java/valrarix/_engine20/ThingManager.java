package valrarix._engine20;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The things in the scene. Touches arrive on the UI thread while frames run on the GL thread, so
 * the list is one that can be walked while it changes.
 */
public class ThingManager
{
	// How near a touch must land to a thing's drawn origin, in normalized device coordinates.
	static final float TOUCH_RADIUS = 0.2f;

	private final CopyOnWriteArrayList<Thing> things = new CopyOnWriteArrayList<Thing>();

	public void add(final Thing thing)
	{
		things.add(thing);
	}

	public void clearByTargetname(final String targetName)
	{
		for( Thing thing : things )
		{
			if( targetName.equals(thing.targetName) )
			{
				things.remove(thing);
				thing.onDelete();
			}
		}
	}

	public int count()
	{
		return things.size();
	}

	public void update(final float timeDelta)
	{
		for( Thing thing : things ) thing.update(timeDelta);
	}

	public void render(final RenderManager rm)
	{
		for( Thing thing : things ) thing.render(rm);
	}

	// x and y are in pixels from the top left of a width by height surface.
	public void checkTouch(final float x, final float y, final float width, final float height)
	{
		final float touchX = x / width * 2.0f - 1.0f;
		final float touchY = 1.0f - y / height * 2.0f;
		for( Thing thing : things )
		{
			if( !thing.touch_isTouchable || !thing.isOnScreen ) continue;
			final float dx = touchX - thing.screenPos.x;
			final float dy = touchY - thing.screenPos.y;
			final float distance = (float) Math.sqrt(dx * dx + dy * dy);
			if( distance < TOUCH_RADIUS )
			{
				thing.onTouch(dx, dy, 1.0f - distance / TOUCH_RADIUS);
			}
		}
	}
}
