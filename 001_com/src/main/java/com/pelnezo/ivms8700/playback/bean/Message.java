/*
 * Maps one Message element as a chain Pack, File, FileInfolist and Item, each a nested class
 * holding one optional element. Reaching the MagMessageNcgItem takes four getter calls, and any
 * link in that chain is null when its element is missing.
 */
package com.pelnezo.ivms8700.playback.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * NCG录像查询应答的一条消息：Pack/File/FileInfolist/Item
 */
@Root(strict = false)
public class Message {
	@Element(required = false)
	private Pack Pack;

	public Pack getPack() {
		return Pack;
	}

	@Root(strict = false)
	public static class Pack {
		@Element(required = false)
		private File File;

		public File getFile() {
			return File;
		}
	}

	@Root(strict = false)
	public static class File {
		@Element(required = false)
		private FileInfolist FileInfolist;

		public FileInfolist getFileInfolist() {
			return FileInfolist;
		}
	}

	@Root(strict = false)
	public static class FileInfolist {
		@Element(required = false)
		private MagMessageNcgItem Item;

		public MagMessageNcgItem getItem() {
			return Item;
		}
	}
}
