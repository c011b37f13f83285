/*
 * Holds one static method that does nothing when called.
 */
package app.device;

public abstract class Stubs
{
    public static void noOp()
    {
    }
}
