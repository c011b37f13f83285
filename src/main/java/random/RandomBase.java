package random;

// The draws a random source offers; RandomSource answers them from a platform Random
public abstract class RandomBase {
	public abstract int nextIntSeeded(int seed);

	public abstract double nextDouble();

	public abstract int nextInt();

	public abstract int nextIntBelow(int n);
}
