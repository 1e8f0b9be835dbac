package unnamed;

public final class MathUtil
{
    public static int scale(int n)
    {
        return n * n;
    }
}
