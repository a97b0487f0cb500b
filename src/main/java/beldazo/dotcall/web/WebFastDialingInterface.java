package beldazo.dotcall.web;

/**
 * This interface class define method through which web fast dialing
 * return to the calling program. This functions used for registering
 * web fast dialing from calling program.
 * 
 *
 */
public interface WebFastDialingInterface {
	/**
	 * This function  is returned from calling program when
	 * web fast dialing start.
	 */
	public void onFastDialingStart();

	/**
	 * This function  is returned from calling program when
	 * web fast dialing finishing executions and return
	 * string of information.
	 */
	public void onFastDialingFinish(String resultString);
}
