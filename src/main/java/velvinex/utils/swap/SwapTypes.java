package velvinex.utils.swap;

/**
 * Kinds of swap storage.
 */
public interface SwapTypes
{
    /** Rows of a table: the first rows stay in memory. */
    int TABLE_SWAP = 0;

    /** Sorted runs of a sort: every row goes to the swap file. */
    int SORTING_SWAP = 1;

    /** The result of a sort: the first rows stay in memory. */
    int RESULT_SWAP = 2;
}
