/*
 * Empty interface with no methods; SpotsFragment implements it.
 */
package app.spots;

public interface SpotsInterface {


}
