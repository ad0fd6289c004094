/*
 * Tracks one page of a 1-based parameter list and how to step to the next page. A window holds the
 * inclusive bounds windowFrom..windowTo. createNewRightShifted returns a new immutable window that
 * starts just after the current one, and hasNext tells when that call is allowed. windowFor turns
 * a position into a 1-based page number by rounding up.
 */
package com.zalvevio.progene.extapp.actions.clexe;

/**
 * Model for pagination for parameters.
 * 
 */
public class ParamWindow {

	private final int numberOfElements;

	private final int windowFrom;
	
	private final int windowSize;

	private final int windowTo;
	
	private static final int WINDOW_SIZE_DEFAULT = 4;

	public ParamWindow(final int numberOfElements) {
		if (numberOfElements<0) {
			throw new IllegalArgumentException("numberOfElements cannot be negative "+numberOfElements);
		}
		this.numberOfElements = numberOfElements;
		// With no elements the window is 0-0, so getCurrentWindow and getNumberOfWindows both
		// return 0; otherwise it runs from 1 to min(n, 4), e.g. 1-4 of 10.
		this.windowFrom = Math.min(numberOfElements, 1);
		this.windowSize = WINDOW_SIZE_DEFAULT;
		this.windowTo = Math.min(numberOfElements, windowSize);
	}
	
	public ParamWindow(final int numberOfElements, final int windowSize) {
		if (numberOfElements<0) {
			throw new IllegalArgumentException("numberOfElements cannot be negative "+numberOfElements);
		}
		this.numberOfElements = numberOfElements;
		this.windowFrom = Math.min(numberOfElements, 1);
		this.windowSize = windowSize;
		this.windowTo = Math.min(numberOfElements, windowSize);
	}
	
	private ParamWindow(final int windowFrom, final int windowTo, final int numberOfElements, final int windowSize) {
		this.windowFrom = windowFrom;
		this.windowTo = windowTo;
		this.numberOfElements = numberOfElements;
		this.windowSize = windowSize;
	}

	/**
	 * Get (1 based) inclusive index where current window starts.
	 * @return the 1 based value
	 */
	public int getWindowFrom() {
		return this.windowFrom;
	}

	/**
	 * Get (1 based) inclusive index where current window ends.
	 * @return the 1 based value
	 */
	public int getWindowTo() {
		return this.windowTo;
	}

	
	/**
	 * Throws unless hasNext is true; with 10 elements and a size of 4 the chain is 1-4, 5-8, 9-10,
	 * the last one clipped to numberOfElements.
	 */
	public ParamWindow createNewRightShifted() {
		if (!hasNext()) throw new IllegalStateException("No next");
		final int newWindowFrom = windowTo+1;
		final int newWindowTo = Math.min(numberOfElements, windowTo+windowSize);
		return new ParamWindow(newWindowFrom, newWindowTo, numberOfElements, windowSize);
	}

	public boolean hasNext() {
		return windowTo < numberOfElements;
	}
	
	/**
	 * Get (1 based) index for window (if multiple). The 1 represents the first window.
	 * @return the 1 based window index
	 */
	public int getCurrentWindow() {
		return windowFor(windowFrom);
	}
	
	public int getNumberOfWindows() {
		return windowFor(numberOfElements); 
	}


	/**
	 * Ceiling of element / windowSize: with a size of 4, element 5 gives 1 + 1 = 2 and element 8
	 * gives 2 + 0 = 2.
	 */
	private int windowFor(int element) {
		return element / windowSize +(element % windowSize==0 ? 0 : 1);
	}
	
	@Override
	public String toString() {
		return "ParamWindow[" + windowFrom + "-" + windowTo +" of "+numberOfElements+"]";
	}

}
