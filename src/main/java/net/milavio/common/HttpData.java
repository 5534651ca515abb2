package net.milavio.common;

/** A server's answer. */
public class HttpData {
	/** The answer's body, "" when nothing came. */
	public String content = "";
}
