package unnamed;

/**
 * Stand-in for the operator's billing service that charges the player for a purchase. It cannot
 * be reached from here, so it answers unpaid; only a test sets paid.
 */
public final class Billing
{
    static boolean paid;

    public static boolean pay(int command, int units)
    {
        return paid;
    }
}
