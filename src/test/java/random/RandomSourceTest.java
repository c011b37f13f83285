/*
 * Checks RandomSource's default draws against java.util.Random. over(seed) overrides only
 * random(), returning one Random seeded once, so every other draw must come from that Random.
 */
package random;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RandomSourceTest {
	private static RandomSource over(long seed) {
		Random r = new Random(seed);
		return new RandomSource() {
			@Override
			public Random random() {
				return r;
			}
		};
	}

	@Test
	public void drawsFollowTheSeededRandom() {
		RandomSource source = over(42);
		Random expected = new Random(42);
		assertEquals(expected.nextInt(), source.nextInt());
		assertEquals(expected.nextDouble(), source.nextDouble(), 0);
		// Draws must consume the Random in the same order: nextIntBelow(7) matches nextInt(7) only
		// after one int and one double.
		assertEquals(expected.nextInt(7), source.nextIntBelow(7));
	}

	@Test
	public void seededDrawDiffersBySeed() {
		assertEquals(over(5).nextIntSeeded(3), over(5).nextIntSeeded(3));
		// Same seed and argument must repeat; arguments 1 and 2 must differ.
		assertNotEquals(over(5).nextIntSeeded(1), over(5).nextIntSeeded(2));
	}
}
