/*
 * Program start: builds the main window, then blocks inside its event loop.
 */
package com.zenvetec;

public class Application {

	public static void main(String... args){	
		E3000MainWindow main = new E3000MainWindow();
		main.open();
	}
}
