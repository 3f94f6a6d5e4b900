/*
 * Holds resource ids for one menu row and decides whether the row is a header.
 */
package com.weltazo.dallas;

public class MainMenuItem {
	private final int header;
	private final int image;
	private final int name;
	private final int description;
	private boolean showHeader = false;
	
	public MainMenuItem(int header, int image, int name, int description) {
		this.header = header;
		this.image = image;
		this.name = name;
		this.description = description;
		// -1 marks "no header"; any other value, 0 included, makes the row a header, and the
		// adapter then ignores the image, name and description.
		if (header != -1) {
			showHeader = true;
		}
	}
	public boolean isShowHeader() {
		return showHeader;
	}
	public int getHeader() {
		return header;
	}
	public int getImage() {
		return image;
	}
	public int getName() {
		return name;
	}
	public int getDescription() {
		return description;
	}
}
