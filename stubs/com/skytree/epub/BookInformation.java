// Stand-in for the Skytree EPUB SDK's book record (BookInformation): a plain data holder; the reader itself is not rebuilt.
package com.skytree.epub;

public class BookInformation {

	public int bookCode;
	public String title;
	public String creator;
	public String fileName;
	public String url;
	/** Empty until the book has been read. */
	public String lastRead = "";
	public double position;
	public boolean isDownloaded;
	public boolean isFixedLayout;
	public boolean isRTL;
	public boolean isVerticalWriting;
	public int spread;
	public int orientation;
}
