/*
 * Calls GameView.onTimerTick with a fixed value on its own thread, either once or every interval
 * milliseconds until cancel is called.
 */
package game;

// 重复任务
public final class RepeatingTask extends Thread {
  int value;
  GameView callback;
  boolean repeating = false;
  int interval = 0;
  volatile boolean stopped = false;
  public long lastRun = 0L;

  //not repeating
  public RepeatingTask(int value, GameView callback) {
	this.value = value;
	this.callback = callback;
  }

  //repeating
  public RepeatingTask(int value, GameView callback, boolean repeating, 
      int interval) {
	this.value = value;
	this.callback = callback;
	this.repeating = repeating;
	this.interval = interval;
  }

  public final void run() {
	if (repeating) {
	  while (!stopped) {
		// lastRun starts at 0, so the first tick fires at once. The loop then polls every 20 ms,
		// so interval 500 ticks roughly every 500 ms.
		if (System.currentTimeMillis() - lastRun < interval) {
		  try {
			Thread.sleep(20);
		  } catch (Exception e) {
		  }

		  Thread.yield();
		} else {
		  lastRun = System.currentTimeMillis();
		  // The local copy guards against cancel clearing callback from another thread between the
		  // null check and the call.
		  GameView target = callback;
		  if (target != null) {
			target.onTimerTick(value);
		  }
        }
	  }
	} else {
	  callback.onTimerTick(value);
	  callback = null;
	}
  }

  public final void cancel() {
	stopped = true;
	callback = null;
  }

  public final boolean isRunning() {
	// A one-shot task always reports false.
	return repeating && !stopped;
  }

  public final void setInterval(int interval) {
	if (!stopped) {
	  this.interval = interval;	
	}	
  }

}
