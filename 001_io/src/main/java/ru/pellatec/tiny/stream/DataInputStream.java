package ru.pellatec.tiny.stream;

import java.io.IOException;
import java.io.InputStream;

/**
 * A thin wrapper of java.io's DataInputStream, the reader of {@link DataOutputStream}. When
 * {@code nullable} is set, each boxed value is led by a presence flag.
 */
public class DataInputStream {

	private final java.io.DataInputStream in;
	private final boolean nullable;

	public DataInputStream(InputStream stream, boolean nullable) {
		this.in = new java.io.DataInputStream(stream);
		this.nullable = nullable;
	}

	private boolean present() throws IOException {
		return !nullable || in.readBoolean();
	}

	public Integer readInt() throws IOException {
		return present() ? Integer.valueOf(in.readInt()) : null;
	}

	public Boolean readBoolean() throws IOException {
		return present() ? Boolean.valueOf(in.readBoolean()) : null;
	}

	public int rawReadInt() throws IOException {
		return in.readInt();
	}

	public short rawReadShort() throws IOException {
		return in.readShort();
	}

	public long rawReadLong() throws IOException {
		return in.readLong();
	}

}
