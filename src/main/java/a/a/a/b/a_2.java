package a.a.a.b;

// SKELETON: to be written for real (issue 5)
public class a_2
{
    public static void a(String message)
    {
    }

    public static void a(String tag, String message, Throwable throwable)
    {
    }

    public static void b(String message)
    {
    }
}
