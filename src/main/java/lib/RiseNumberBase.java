/*
 * Declares chainable setup: the with and set methods return the view type, then start runs it.
 */
package lib;

public interface RiseNumberBase {
	
	RiseNumberTextView withNumber(int number);
	
	RiseNumberTextView withNumber(float number);
	
	RiseNumberTextView setDuration(long duration);
	
	void setOnEnd(RiseNumberTextView.EndListener callback);
	
	void start();

}
