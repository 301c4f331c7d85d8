/*
 * Holds the line-break string as a shared constant.
 */
package unnamed;

public final class NewLines {

    public static final String LINE_BREAK = "\n";
}
