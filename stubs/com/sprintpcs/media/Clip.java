// Stand-in for the Sprint handset sound API's Clip (no registry serves it), written from
// SoundPlayer's calls: it holds a sound's bytes and MIME type; Player plays it through MIDP media.
package com.sprintpcs.media;

public class Clip
{
	final byte[] data;
	final String mimeType;

	public Clip( byte[] data, String mimeType, int priority, int vibration )
	{
		this.data = data;
		this.mimeType = mimeType;
	}
}
