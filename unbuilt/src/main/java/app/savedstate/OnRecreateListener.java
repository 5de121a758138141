/*
 * Declares a callback that receives the owner after it has been recreated.
 */
package app.savedstate;

@FunctionalInterface
public interface OnRecreateListener {

    void onRecreated(SavedStateRegistryOwner owner);

}
