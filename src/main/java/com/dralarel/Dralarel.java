package com.dralarel;

/**
 * Package-private, so only code in com.dralarel can call dum.
 */
class Dralarel {
	/**
	 * Prints "dum" to standard output; the class has nothing else.
	 */
	public void dum() {
		System.out.println("dum");
	}

}
