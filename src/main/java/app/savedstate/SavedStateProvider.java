/*
 * Declares a single callback that returns a Bundle holding state to be saved.
 */
package app.savedstate;

import android.os.Bundle;

@FunctionalInterface
public interface SavedStateProvider {

    Bundle saveState();

}
