package valrarix._engine20;

/**
 * Frame timer: each updateTime sets sTimeDelta to the seconds since the one before (0 the first time).
 */
public class GlobalTime
{
	public float sTimeDelta = 0;
	private long lastTime = 0;

	public void updateTime()
	{
		final long now = System.nanoTime();
		sTimeDelta = (lastTime == 0) ? 0 : (now - lastTime) / 1e9f;
		lastTime = now;
	}
}
