/** This timer waits for an interval of time to run again and notifies
listeners that the specified time has elapsed */
class Ticker extends Thread
{
	/** Time interval to wait before running again */
	private int interval;
	/** Set to true when timer should stop */
	private volatile boolean stopflg = false;
	/** Object that receives a notice when interval time has elapsed */
	private TimerListener tListen;

	/** Constructor */
	public Ticker(String name, int interval)
	{
		// Interval is in milliseconds, as passed to sleep.
		this.interval = interval;
		setName(name);
		stopflg = false;
	}

	/** Time continues to run until stopflg is true */
	public void run()
	{
		try
		{
			// A listener must be added before start. The flag is checked again after sleeping so a
			// stop during the wait sends no further tick; an interrupt also ends the loop.
			while (!(stopflg == true))
			{
				sleep(interval);
				if (stopflg == true) break;
				tListen.timerTicked(getName());
			}
		}
		catch (InterruptedException e)
		{
		}
		// The listener is released once the thread ends.
		tListen = null;
	}

	/** Adds a listener to timer */
	public void addTimerListener(TimerListener tListener)
	{
		this.tListen = tListener;
	}

	/** Stops the timer from running */
	public void timerStop()
	{
		stopflg = true;
	}
}
