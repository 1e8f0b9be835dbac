/*
 * Squares n in int arithmetic, wrapping once |n| exceeds 46340.
 */
package unnamed;

public final class MathUtil
{
    public static int square(int n)
    {
        return n * n;
    }
}
