package random;

// The draws a random source offers; RandomSource answers them from a platform Random
public abstract class RandomBase {
	public abstract int nextIntSeeded(int seed);

	public abstract double nextDouble2();

	public abstract int nextInt2();

	public abstract int nextIntBelow(int n);
}
