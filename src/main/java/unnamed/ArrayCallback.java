/*
 * Callback that receives all of its arguments in a single Object array.
 */
package unnamed;

interface ArrayCallback {
	
	public void invoke(Object[] args);
}
