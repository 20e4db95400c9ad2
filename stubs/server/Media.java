// Part of the stand-in for the app's backend: makes the static files (placeholder PNGs, sine-tone WAVs, epub books).
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Media {
	static final Charset UTF8 = Charset.forName("UTF-8");
	static final int RATE = 8000;
	private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<String, byte[]>();

	private Media() {
	}

	/** Length in seconds (1-3) of the tone served at /media/<name>.wav. */
	static int seconds(String name) {
		return 1 + (name.hashCode() & 0x7fffffff) % 3;
	}

	static int wavSize(String name) {
		return 44 + seconds(name) * RATE * 2;
	}

	/** A plain one-colour PNG; the colour follows the name, the splash picture is portrait. */
	static byte[] png(String name) {
		byte[] b = CACHE.get("png:" + name);
		if (b != null) {
			return b;
		}
		boolean splash = name.startsWith("splash");
		int w = splash ? 90 : 16, h = splash ? 160 : 16, rgb = 0x303030 | (name.hashCode() & 0xcfcfcf);
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			DeflaterOutputStream d = new DeflaterOutputStream(z);
			d.write(raw.toByteArray());
			d.close();
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		CACHE.put("png:" + name, b = out.toByteArray());
		return b;
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		byte[] t = type.getBytes(UTF8);
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** 8 kHz 16-bit mono PCM sine tone, seconds(name) long. */
	static byte[] wav(String name) {
		byte[] b = CACHE.get("wav:" + name);
		if (b != null) {
			return b;
		}
		int n = seconds(name) * RATE;
		double hz = 330 + (name.hashCode() & 0x7fffffff) % 5 * 55;
		ByteBuffer w = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
		w.put("RIFF".getBytes(UTF8)).putInt(36 + n * 2).put("WAVE".getBytes(UTF8));
		w.put("fmt ".getBytes(UTF8)).putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
				.putShort((short) 2).putShort((short) 16);
		w.put("data".getBytes(UTF8)).putInt(n * 2);
		for (int i = 0; i < n; i++) {
			double fade = Math.min(1, Math.min(i, n - i) / 400.0);
			w.putShort((short) (Math.sin(2 * Math.PI * hz * i / RATE) * 8000 * fade));
		}
		CACHE.put("wav:" + name, b = w.array());
		return b;
	}

	/** A minimal EPUB 2 book with one chapter, stored uncompressed (about 16 KB, so its download is seen in progress). */
	static byte[] epub(int id, String title, String author) {
		String key = "epub:" + id + ":" + title + ":" + author;
		byte[] b = CACHE.get(key);
		if (b != null) {
			return b;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.setLevel(Deflater.NO_COMPRESSION);
			byte[] mime = "application/epub+zip".getBytes(UTF8);
			ZipEntry e = new ZipEntry("mimetype");
			e.setMethod(ZipEntry.STORED);
			e.setSize(mime.length);
			CRC32 crc = new CRC32();
			crc.update(mime);
			e.setCrc(crc.getValue());
			zip.putNextEntry(e);
			zip.write(mime);
			put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
			put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"bid\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title><dc:creator>" + author + "</dc:creator><dc:language>zh</dc:language><dc:identifier id=\"bid\">book-" + id + "</dc:identifier></metadata><manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/><item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/></spine></package>");
			put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head><meta name=\"dtb:uid\" content=\"book-" + id + "\"/></head><docTitle><text>" + title + "</text></docTitle><navMap><navPoint id=\"p1\" playOrder=\"1\"><navLabel><text>第一章</text></navLabel><content src=\"c1.xhtml\"/></navPoint></navMap></ncx>");
			put(zip, "OEBPS/c1.xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + author + " 著</p>" + chapter() + "</body></html>");
			zip.close();
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
		CACHE.put(key, b = out.toByteArray());
		return b;
	}

	private static String chapter() {
		StringBuilder b = new StringBuilder();
		for (int i = 1; i <= 300; i++) {
			b.append("<p>第一章第").append(i).append("段。从前，有一个小小的故事……</p>");
		}
		return b.toString();
	}

		private static void put(ZipOutputStream zip, String name, String text) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(UTF8));
	}
}
