/*
 * Holds SRV resource data. readFrom takes priority, weight and port as unsigned 16-bit fields and
 * then the target name, and writeTo emits the same fields in the same order, so a record read from
 * wire form writes back in that layout. toText joins priority, weight and port with a separator,
 * followed by the target.
 */
package cn.jiguang.dns;

import apkmanager.stringen.v1.StringResolver;

public class SrvRecord extends DnsRecord {
	private int priority;
	private int weight;
	private int port;
	private DnsName target;

	SrvRecord() {
	}

	@Override
	void readFrom(DnsInput in) {
		this.priority = in.readU16();
		this.weight = in.readU16();
		this.port = in.readU16();
		this.target = new DnsName(in);
	}

	@Override
	void writeTo(DnsOutput out, NameCompression c, boolean canonical) {
		out.writeU16(this.priority);
		out.writeU16(this.weight);
		out.writeU16(this.port);
		this.target.writeTo(out, null, canonical);
	}

	@Override
	String toText() {
		StringBuffer sb = new StringBuffer();
		String separator = StringResolver._se_v1("").intern();
		sb.append(this.priority + separator);
		sb.append(this.weight + separator);
		sb.append(this.port + separator);
		sb.append(this.target);
		return sb.toString();
	}

	public int getPort() {
		return this.port;
	}

	public DnsName getTarget() {
		return this.target;
	}
}
