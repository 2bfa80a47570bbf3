package standin;

import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The wire format shared by the SmartFox client stand-in and FoxServer (plain Java, no android
 * classes). A message is one SFSObject; each value is written as a tag byte then its data:
 * N null, I int, L long, B boolean, S string (UTF), A list (count, values), M map (count, then
 * UTF key and value each). Every message has its type under "e".
 */
public class Wire {

	public static void write(DataOutputStream out, Object v) throws IOException {
		if (v == null) {
			out.writeByte('N');
		} else if (v instanceof Integer) {
			out.writeByte('I');
			out.writeInt((Integer) v);
		} else if (v instanceof Long) {
			out.writeByte('L');
			out.writeLong((Long) v);
		} else if (v instanceof Boolean) {
			out.writeByte('B');
			out.writeBoolean((Boolean) v);
		} else if (v instanceof String) {
			out.writeByte('S');
			out.writeUTF((String) v);
		} else if (v instanceof List) {
			List<?> list = (List<?>) v;
			out.writeByte('A');
			out.writeInt(list.size());
			for (Object o : list) write(out, o);
		} else {
			Map<?, ?> map = (Map<?, ?>) v;
			out.writeByte('M');
			out.writeInt(map.size());
			for (Map.Entry<?, ?> en : map.entrySet()) {
				out.writeUTF((String) en.getKey());
				write(out, en.getValue());
			}
		}
	}

	public static Object read(DataInputStream in) throws IOException {
		int tag = in.readByte();
		switch (tag) {
		case 'N': return null;
		case 'I': return in.readInt();
		case 'L': return in.readLong();
		case 'B': return in.readBoolean();
		case 'S': return in.readUTF();
		case 'A':
			int n = in.readInt();
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0 ; i < n ; i++) list.add(read(in));
			return list;
		case 'M':
			int m = in.readInt();
			SFSObject obj = new SFSObject();
			for (int i = 0 ; i < m ; i++) obj.put(in.readUTF(), read(in));
			return obj;
		}
		throw new IOException("bad tag " + tag);
	}

	/** Writes one message and flushes; callers hold the stream's lock. */
	public static void send(DataOutputStream out, SFSObject msg) throws IOException {
		write(out, msg);
		out.flush();
	}
}
