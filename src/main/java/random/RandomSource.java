package random;

import java.util.Random;

// Delegates every call to the platform Random returned by random()
public abstract class RandomSource extends RandomBase {
	/**
	 * Draws the platform's next int and combines it with the caller's seed through SeedMixer.mix.
	 */
	@Override
	public int nextIntSeeded(int seed) {
		return SeedMixer.mix(random().nextInt(), seed);
	}

	public abstract Random random();

	@Override
	public double nextDouble() {
		return random().nextDouble();	
	}

	@Override
	public int nextInt() {
		return random().nextInt();
	}

	@Override
	public int nextIntBelow(int n) {
		return random().nextInt(n);
	}
	
}
