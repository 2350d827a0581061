/*
 * Console component whose printed form is its name, written without a line break.
 */
package com.lordara.license.cons;

import java.io.IOException;

public class Menu extends Component {
	
	public Menu(String name){
		setName(name);
	}

	public void print(OutputHandle out) throws IOException {
		out.print(getName());
	}
}
