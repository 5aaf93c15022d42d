/*
 * Holds one process-wide, mutable list of URL path fragments; addSafePaths appends to it and
 * returns that same shared list, not a copy.
 */
package app.net.config;

import java.util.ArrayList;
import java.util.List;

public final class AliSafePaths {

    public static final Companion Companion = new Companion();

    public static final ArrayList<String> safePaths = new ArrayList<String>();

    public static final ArrayList<String> getSafePaths() {
        return safePaths;
    }


    public static final class Companion {
        public final List<String> addSafePaths(List<String> paths) {
            AliSafePaths.getSafePaths().addAll(paths);
            return AliSafePaths.getSafePaths();
        }

        public Companion() {
        }
    }
}
