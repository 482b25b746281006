/*
 * Wraps a MessageDigest chosen by algorithm name. Callers feed bytes or strings through the update
 * overloads, then call finalize once to compute the digest, which DigestText then returns as
 * uppercase hex. If the algorithm lookup fails, every update and finalize does nothing and
 * DigestText stays empty.
 */
package com.cydabex.crypt;

import android.util.Log;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class HASH
{
	protected MessageDigest mDigest;
	/**
	 * Number of digest bytes finalize writes and hex-encodes; zero turns finalize into a no-op.
	 */
	protected int mBufferLength = 0;
	protected byte[] mBuffer = null;
	protected String mDigestText = "";

	public HASH(String algorithm, int bufferLength)
	{
		try
		{
			mBufferLength = bufferLength;
			mDigest = MessageDigest.getInstance(algorithm);
		}
		catch (Exception e)
		{
			mBufferLength = 0;
			mDigest = null;
			Log.println(Log.ERROR, "LXCryptUtil", "Error : " + e.getMessage());
		}
	}

	/**
	 * Emits two uppercase hex digits per byte from index start up to index length, e.g. bytes
	 * 0x0A,0xFF give "0AFF".
	 */
	protected String BufferToHexText(byte[] buffer, int start, int length)
	{
		String t = "";
		for (int i = start; i < length; i++)
			t += String.format("%02X", buffer[i]);
		return t;
	}

	public String DigestText()
	{
		return mDigestText;
	}

	@Override
	public void finalize()
	{
		try
		{
			if (mDigest != null && mBufferLength > 0)
			{
				mBuffer = new byte[mBufferLength];
				mDigest.digest(mBuffer, 0, mBufferLength);
				// With the digest cleared, later updates are ignored and a second finalize keeps
				// the stored text.
				mDigest = null;
				mDigestText = BufferToHexText(mBuffer, 0, mBufferLength);
			}
		}
		catch (Exception e)
		{
			Log.println(Log.ERROR, "LXCryptUtil", "<finalize> Error : " + e.getMessage());
		}
	}

	public void update(String string)
	{
		// Uses the platform default charset, so the bytes hashed depend on the device setting.
		update(string, Charset.defaultCharset());
	}

	public void update(String string, String charsetName)
	{
		try
		{
			byte[] b = string.getBytes(charsetName);
			update(b);
		}
		catch (Exception e)
		{
			Log.println(Log.ERROR, "LXCryptUtil", "<update> Error : " + e.getMessage());
		}
	}

	public void update(String string, Charset charset)
	{
		byte[] b = string.getBytes(charset);
		update(b);
	}

	public void update(byte[] input)
	{
		if (mDigest != null)
			mDigest.update(input);
	}

	public void update(byte[] input, int offset, int len)
	{
		if (mDigest != null)
			mDigest.update(input, offset, len);
	}
}
