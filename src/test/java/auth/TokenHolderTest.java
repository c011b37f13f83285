/*
 * Checks that TokenHolder compares and hashes by its token, treats two null tokens as equal, and
 * is unequal both to a holder with another token and to a plain String. toString must show the
 * token.
 */
package auth;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TokenHolderTest
{
    @Test
    public void equalTokensAreEqualNullIncluded()
    {
        assertEquals(new TokenHolder("abc"), new TokenHolder("abc"));
        assertEquals(new TokenHolder("abc").hashCode(), new TokenHolder("abc").hashCode());
        assertEquals(new TokenHolder(null), new TokenHolder(null));
        assertEquals(new TokenHolder(null).hashCode(), new TokenHolder(null).hashCode());
        assertNotEquals(new TokenHolder("abc"), new TokenHolder(null));
        assertNotEquals(new TokenHolder("abc"), "abc");
        assertTrue(new TokenHolder("abc").toString().contains("token=abc"));
    }
}
