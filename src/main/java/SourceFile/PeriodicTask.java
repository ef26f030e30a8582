/*
 * Thread that calls tick over and over, keeping a fixed interval from the start of one tick to the
 * start of the next, but always sleeping at least 10 seconds between ticks. stopTicking clears the
 * running flag and interrupts the thread, so the loop ends after the current tick or during its
 * sleep. Subclasses can check isStopped inside a long tick.
 */
package SourceFile;

import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

public abstract class PeriodicTask extends Thread {
	private static final Logger log = Logger.getLogger(PeriodicTask.class.getName());

	/**
	 * Floor on the sleep between ticks, even if a tick ran longer than the interval.
	 */
	private static final Duration MIN_INTERVAL = Duration.ofSeconds(10);

	private boolean running = true;
	private final Duration interval;

	public PeriodicTask(@NonNls String name, Duration initialInterval) {
		super(name);
		this.interval = initialInterval;
	}

	@Override
	public void run() {
		log.log(Level.INFO, getName()+" started");
		while (running) {
			final Instant beforeTick = Instant.now();
			tick();
			try {
				// An interrupt cuts the sleep short; the loop then ends if stopTicking() cleared the
				// flag, and otherwise ticks again straight away.
				Thread.sleep(computeSleepMillis(beforeTick));
			} catch (InterruptedException e) {
				log.log(Level.INFO, getName()+" interrupted");
			}
		}
	}

	/**
	 * Subtracts the time the tick took from the interval: with a 60 s interval, a 15 s tick gives
	 * a 45 s sleep, while a 55 s tick would give 5 s and is raised to 10 s.
	 */
	private long computeSleepMillis(Instant beforeTick) {
		final long tickDuration = beforeTick.until(Instant.now(), ChronoUnit.MILLIS);
		final Duration delta = interval.minusMillis(tickDuration);
		return Math.max(delta.toMillis(), MIN_INTERVAL.toMillis());
	}

	public void stopTicking() {
		this.running = false;
		interrupt();
	}

	protected abstract void tick();

	protected boolean isStopped() {
		return !running;
	}
}
