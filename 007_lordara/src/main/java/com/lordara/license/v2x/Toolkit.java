/*
 * Starts a console license tool: it caches product info, routes standard input and output through
 * INIConUtil and a Toolkit, and shows the main panel. With no argument, it runs the console loop
 * until an exception stops it. With a non-empty first argument, it switches to the manage panel
 * and runs the license-file action with scripted answers and discarded output. It then restores
 * the real I/O and runs the build action on that argument. Panel classes are looked up by name
 * only while their static fields are still null.
 */
package com.lordara.license.v2x;

import com.lordara.license.cons.ActionEvent;
import com.lordara.license.cons.ConsoleSystem;
import com.lordara.license.cons.InputHandle;
import com.lordara.license.cons.OutputHandle;
import com.lordara.license.cons.Panel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public class Toolkit extends ConsoleSystem {
	public static final boolean DEBUG = true;
	public static final String VERSION = "1.0";
	public static final String TOOL_JAR_NAME = "INIJLicenseTool.jar";

	Vector tree = new Vector();

	/**
	 * Filled by the conditional assignments in main on first use, so later panel creation reuses
	 * the loaded Class.
	 */
	static Class mainPanelClass;
	static Class managePanelClass;

	public Toolkit(InputHandle in, OutputHandle out) {
		super(in, out);
	}

	public void setPanel(Panel c) {
		super.setPanel(c);
	}

	protected void startConsole() throws IOException {
		// The loop has no exit of its own and ends only when doConsole throws, which main's catch
		// prints.
		while (true) {
			doConsole();
		}
	}

	public static void main(String args[]) {
		try {
			INIProductsInfo.cache();

			InputHandle in = new InputHandle() {
				BufferedReader br = new BufferedReader(
						new InputStreamReader(System.in));

				public String readLine() throws IOException {
					return br.readLine();
				}
			};
			OutputHandle out = new OutputHandle() {
				public void print(String message) throws IOException {
					System.out.print(message);
				}

				public void println(String message) throws IOException {
					System.out.println(message);
				}
			};

			INIConUtil.setIO(in, out);

			Toolkit tk = new Toolkit(in, out);
			tk.setPanel(INIConPanel
					.createPanel((mainPanelClass != null) ? mainPanelClass
							: (mainPanelClass = classForName("com.lordara.license.v2x.MainPanel"))));

			// An empty first argument counts as no argument and leads to interactive mode.
			if (args != null && args.length > 0 && !args[0].equals("")) {
				ManagePanel panel = (ManagePanel) INIConPanel
						.createPanel((managePanelClass != null) ? managePanelClass
								: (managePanelClass = classForName("com.lordara.license.v2x.ManagePanel")));
				tk.setPanel(panel);

				// Non-interactive run: feed fixed answers and discard output
				// while the license file is selected.
				INIConUtil.setIO(new InputHandle() {
					int count = 0;
					// Reads return "y" and then an empty string, and a third read would throw
					// ArrayIndexOutOfBoundsException out to main's catch.
					String[] seqReadLine = { "y", "" };

					public String readLine() throws IOException {
						int idx = count;
						count++;
						return seqReadLine[idx];
					}
				}, new OutputHandle() {
					public void print(String message) throws IOException {
					}

					public void println(String message) throws IOException {
					}
				});
				if (panel == null) {
					throw new Throwable();
				}
				panel.licFile.setSelected(2);
				panel.actionPerformed(new ActionEvent(tk, panel.licFile,
						args[0]));

				// The real handles are restored before the build step so that its prompts and
				// output reach the user.
				INIConUtil.setIO(tk.getInputHandle(), tk.getOutputHandle());
				panel.actionPerformed(new ActionEvent(tk, panel.build,
						args[0]));
			} else {
				tk.startConsole();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rethrowing as an Error lets callers use this inside expressions without try blocks, while
	 * main's Throwable catch still reports it.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
