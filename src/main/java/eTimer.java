/****************************************************************
 * 
 * eTimer            Set up a timing interval
 *
 ****************************************************************/

public class eTimer {
	private int interval;
	private String name;
	private Ticker eTick;
	private TimerListener tListen;
	
	public eTimer(String name,int interval) {
		this.interval = interval;
		this.name = name;
	}
	
	/**
	 * Any running Ticker is stopped first so at most one runs, and the listener stored beforehand
	 * is attached to each new one.
	 */
	public void start() {
		if(eTick != null) {
			eTick.timerStop();
			eTick = null;
		}
		eTick = new Ticker(name,interval);
		eTick.addTimerListener(tListen);
		eTick.start();
	}
	
	public void stop() {
		if( eTick != null) {
			eTick.timerStop();
			eTick = null;
		}
	}
	
	public void addTimerListener(TimerListener l) {
		// Holds a single listener, which replaces any earlier one and reaches a Ticker only on the
		// next start.
		tListen = l;
	}
}
