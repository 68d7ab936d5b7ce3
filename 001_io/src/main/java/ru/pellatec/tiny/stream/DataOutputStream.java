package ru.pellatec.tiny.stream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A thin, unbuffered wrapper of java.io's DataOutputStream. When {@code nullable} is set, each
 * boxed value is led by a presence flag; without it a null float is written as NaN.
 */
public class DataOutputStream {

	private final java.io.DataOutputStream out;
	private final boolean nullable;

	public DataOutputStream(OutputStream stream, boolean nullable) {
		this.out = new java.io.DataOutputStream(stream);
		this.nullable = nullable;
	}

	/**
	 * Writes the presence flag when nullable; tells whether the value itself follows.
	 */
	private boolean follows(Object value) throws IOException {
		if (!nullable) {
			return true;
		}
		out.writeBoolean(value != null);
		return value != null;
	}

	public void writeInt(Integer value) throws IOException {
		if (follows(value)) {
			out.writeInt(value);
		}
	}

	public void writeBoolean(Boolean value) throws IOException {
		if (follows(value)) {
			out.writeBoolean(value);
		}
	}

	public void writeFloat(Float value) throws IOException {
		if (follows(value)) {
			out.writeFloat(value == null ? Float.NaN : value);
		}
	}

	public void writeShort(short value) throws IOException {
		out.writeShort(value);
	}

	public void writeLong(long value) throws IOException {
		out.writeLong(value);
	}

	public void writeUTF(String value) throws IOException {
		out.writeUTF(value);
	}

	public java.io.DataOutputStream getOutStream() {
		return out;
	}

	public void close() throws IOException {
		out.close();
	}

}
