package velvinex.utils.swap;

/**
 * Process-wide settings of the swap storage.
 */
public class SwapConfig
{
    /**
     * Directory of the swap files; null means the system temporary directory (java.io.tmpdir).
     */
    public static String tempPath = null;

    /**
     * VARCHAR values written to a swap file are cut to this many characters.
     */
    public static int maxSwapStringSize = 50;

    /**
     * Buffer size of the swap file streams, in bytes.
     */
    public static int swapBufferBlockSize = 8192;

    /**
     * Rows a table store keeps in memory before it appends rows to a swap file.
     */
    public static int maxRecordsInMemory = 5000;

    /**
     * Resets every setting to its default.
     */
    public static void init()
    {
        tempPath = null;
        maxSwapStringSize = 50;
        swapBufferBlockSize = 8192;
        maxRecordsInMemory = 5000;
    }
}
