/*
 * Declares a listener that receives a success flag, a numeric code and a data object.
 */
package unnamed;

public interface Callback {

    public void onEvent(boolean success, int code, Object data);
}
