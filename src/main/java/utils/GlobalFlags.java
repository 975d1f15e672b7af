package utils;

public class GlobalFlags
{
    public static boolean enabled = false;

}
