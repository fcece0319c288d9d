/*
 * Resolves a resource id from a type and a name known only at run time.
 */
package net.zenroria.todayinthecity.functions;

import android.content.Context;

/**
 * Looks resources up by name, for names built at run time (e.g. the weather icon "w_" + code).
 */
public class ixvevikResource {

    /**
     * The id of the resource named name of the given type ("drawable", "string", ...) in the app's
     * package, or 0 when there is none.
     */
    public static int getResourseId(Context context, String type, String name) {
        if (context == null || type == null || name == null)
            return 0;
        // getIdentifier also yields 0 when no such resource exists, so callers must check for 0
        // before using the id.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
