/*
 * Callback that RestrictionChecker runs after each completed level update, on the main thread.
 */
package app.device;

public interface RestrictionListener {

    public void onRestrictionChecked();

}
