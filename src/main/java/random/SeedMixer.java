package random;

// Combines a drawn int with a caller's seed
public final class SeedMixer {
	private SeedMixer() {
	}

	/**
	 * XORs the value with the seed spread by the golden-ratio constant; for one value, each seed
	 * gives its own result.
	 */
	public static int mix(int value, int seed) {
		return value ^ (seed * 0x9E3779B9);
	}
}
