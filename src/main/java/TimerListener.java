/** Receives the ticks of an eTimer. */
public interface TimerListener {
	void timerTicked(String timerName);
}
