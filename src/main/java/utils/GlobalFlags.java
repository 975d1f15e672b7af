/*
 * One process-wide flag shared through a static field, false at start.
 */
package utils;

public class GlobalFlags
{
    public static boolean resettingPassword = false;

}
