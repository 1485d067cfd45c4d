/*
 * Holds the parameters of a version-check reply. These are a base version, a public key and a user
 * source, plus whether a newer version exists, whether the update is forced, and the download URL,
 * version name and update notes. NewVersionExist and ForceUpdate are ints rather than booleans, so
 * callers compare them against numbers. A missing int reads as 0.
 */
package com.pelnezo.ivms8700.login.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 版本检查参数（JSON键/XML元素名同字段名）
 */
@Root(strict = false)
public class UpdateInfoParam {
	@Element(required = false)
	private String BaseVersion;
	@Element(required = false)
	private String PublicKey;
	@Element(required = false)
	private int UserSource;
	@Element(required = false)
	private int NewVersionExist;
	@Element(required = false)
	private int ForceUpdate;
	@Element(required = false)
	private String DownloadUrl;
	@Element(required = false)
	private String VersionName;
	@Element(required = false)
	private String UpdateInfo;

	public String getBaseVersion() {
		return BaseVersion;
	}

	public String getPublicKey() {
		return PublicKey;
	}

	public int getUserSource() {
		return UserSource;
	}

	public int getNewVersionExist() {
		return NewVersionExist;
	}

	public int getForceUpdate() {
		return ForceUpdate;
	}

	public String getDownloadUrl() {
		return DownloadUrl;
	}

	public String getVersionName() {
		return VersionName;
	}

	public String getUpdateInfo() {
		return UpdateInfo;
	}
}
