// Stand-in for the Skytree EPUB SDK's setup (Setting): the reader is a renderer that is not rebuilt, so there is nothing to prepare.
package com.skytree.epub;

public class Setting {

	public static void prepare() {
	}
}
